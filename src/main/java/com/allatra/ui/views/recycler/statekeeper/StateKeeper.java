/*
 * Keeps per-item view state for a DataInjectorAdapter, keyed by the item's two-part relative
 * position, template id and view id, so that values survive rebinding. On binding, setupListeners
 * creates or reuses states and hooks view callbacks, and restoreStates then pushes saved values
 * back into the views. updateStateWithData folds item data into states that already exist. The
 * selected map holds the current checked state for each single-selection group, and changing it
 * triggers notifyItemChanged on the old and new positions.
 */
package com.allatra.ui.views.recycler.statekeeper;

import android.view.View;

import com.allatra.ui.screen.ViewRegistry;
import com.allatra.ui.views.checkbox.CheckBox;
import com.allatra.ui.views.recycler.DataInjectorAdapter;
import com.allatra.ui.views.recycler.GestureRecyclerView;
import com.allatra.ui.views.recycler.RecyclerItem;
import com.allatra.ui.views.recycler.SingleSelection;
import com.allatra.ui.views.scroll.MagnetScroll;
import com.allatra.ui.views.text.IEditText;
import com.allatra.ui.views.view.ViewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

public class StateKeeper {

    private final DataInjectorAdapter adapter;
    /**
     * One state per key, created lazily by getStateFor and never removed by this class.
     */
    private Map<String, ViewState>    states   = new HashMap<>();
    /**
     * Copy of the single-selection configs, searched in order by getSelection.
     */
    private List<SingleSelection>     singles  = new ArrayList<>();
    /**
     * Current choice per group, keyed by the template id concatenated with the view id, with no
     * separator.
     */
    private Map<String, ViewState>    selected = new HashMap<>();

    public StateKeeper(DataInjectorAdapter adapter) { this.adapter = adapter; }

    /**
     * While paused, every state ignores onStateChanged, so changes the views report until resume
     * are not recorded; restores still run.
     */
    public void pause() {
        for (ViewState state : states.values()) {
            state.pause();
        }
    }

    public void resume() {
        for (ViewState state : states.values()) {
            state.resume();
        }
    }

    public void setupListeners(ViewRegistry registry, String templateId, int[] relative) {
        for (Map.Entry<String, View> entry : registry.entrySet()) {
            // each view of half of position can be bound multiple times (for example after notifyItemChanged)
            // in this case it should restore/save only one state
            // so, some data in state can be rewritten/duplicated
            String key = getKeyForView(relative, templateId, entry.getKey());

            // Type checks run in this order, so a view that matches several types is registered
            // only once, by the first branch that fits.
            if (entry.getValue() instanceof CheckBox) {
                registerCheckBox(key, templateId, (CheckBox) entry.getValue(), relative);
            } else if (MagnetScroll.class.isAssignableFrom(entry.getValue().getClass())) {
                registerScroll(key, (MagnetScroll) entry.getValue(), relative);
            } else if (entry.getValue() instanceof GestureRecyclerView) {
                registerList(key, (GestureRecyclerView) entry.getValue(), relative);
            } else if (IEditText.class.isAssignableFrom(entry.getValue().getClass())) {
                registerEditText(key, (IEditText) entry.getValue(), relative);
            }
        }
    }

    public void restoreStates(ViewRegistry registry, String templateId, int[] relative) {
        for (Map.Entry<String, View> entry : registry.entrySet()) {
            // Only views of the four tracked types are looked up, and only keys already in states
            // are restored, so no state is created here.
            if (entry.getValue() instanceof CheckBox ||
                    MagnetScroll.class.isAssignableFrom(entry.getValue().getClass()) ||
                    entry.getValue() instanceof GestureRecyclerView ||
                    IEditText.class.isAssignableFrom(entry.getValue().getClass())) {

                String key = getKeyForView(relative, templateId, entry.getKey());
                if (states.containsKey(key)) {
                    states.get(key).restoreState(entry.getValue());
                }
            }
        }
    }

    /**
     * Only entries whose key already has a state are updated; item data never creates states.
     */
    public void updateStateWithData(int[] relative, RecyclerItem item) {
        for (Map.Entry<String, ViewData> entry : item.viewContent.entrySet()) {
            String key = getKeyForView(relative, item.templateId, entry.getKey());
            if (states.containsKey(key)) {
                states.get(key).updateState(entry.getValue());
            }
        }
    }

    public void setSingleSelectionControls(List<SingleSelection> singles) {
        this.singles.clear();
        this.singles.addAll(singles);

        // Defaults are seeded once per group: a group already in selected, or one with a null
        // default, is skipped.
        for (SingleSelection selection : singles) {
            for (String item : selection.templateId) {
                String viewKey = item + selection.viewId;
                if (selected.containsKey(viewKey) || selection.defaultSelection == null) {
                    continue;
                }

                // Missing indexes default to 0 and -1; for example, default [2] gives relative
                // {2,-1} and the key "2--1_" + template + "_" + viewId.
                int[] relative = new int[]{0, -1};
                if (selection.defaultSelection.size() >= 1) {
                    relative[0] = selection.defaultSelection.get(0);
                }
                if (selection.defaultSelection.size() >= 2) {
                    relative[1] = selection.defaultSelection.get(1);
                }

                String key = getKeyForView(relative, item, selection.viewId);
                // The seeded state lives in states, so a later registerCheckBox for the same key
                // reuses it, and restoreStates then checks the box.
                CheckBoxState state = (CheckBoxState) getStateFor(key, CheckBox.class);
                state.isChecked = true;
                state.relativePosition = relative;
                selected.put(viewKey, state);
            }
        }
    }

    private void registerEditText(String key, IEditText text, int[] relative) {
        EditTextState state = (EditTextState) getStateFor(key, text.getClass());
        state.relativePosition = relative;
        // The listener returns Unit.INSTANCE because the callback is a Kotlin function type.
        text.getPercentEditText().addInputChangedListener(s -> {
            state.onStateChanged(text);
            return Unit.INSTANCE;
        });
    }

    private void registerList(String key, GestureRecyclerView view, int[] relative) {
        ListState state = (ListState) getStateFor(key, view.getClass());
        state.relativePosition = relative;
        // The list position is saved only when a scroll ends.
        view.getScrollEventHelper().addOnScrollEndListener(() -> state.onStateChanged(view));
    }

    private void registerScroll(String key, MagnetScroll scroll, int[] relative) {
        ScrollState state = (ScrollState) getStateFor(key, scroll.getClass());
        state.relativePosition = relative;
        scroll.getHelper().getEventHelper().setPositionChangedListener(() -> state.onStateChanged(scroll));
    }

    private void registerCheckBox(String key, String templateId, CheckBox view, int[] relative) {
        CheckBoxState state = (CheckBoxState) getStateFor(key, CheckBox.class);
        state.relativePosition = relative;
        // The first single-selection config that lists this template decides which listener is
        // installed; without one, the box records its changes freely.
        SingleSelection selection = getSelection(templateId);

        if (selection == null) {
            view.setCheckWillChangeListener((v, c) -> onSelected(v, state));
        } else {
            view.setCheckWillChangeListener((v, c) -> onSelectedSingle(v, state, selection, templateId, c));
        }
    }

    private boolean onSelectedSingle(CheckBox v, CheckBoxState state, SingleSelection selection, String templateId, boolean newState) {
        // Unchecking is refused when the group disallows deselection; nothing is recorded or
        // notified.
        if (!selection.allowDeselection && !newState) {
            return false;
        }

        String key = templateId + selection.viewId;
        CheckBoxState old = (CheckBoxState) selected.get(key);
        // The new state becomes the group's choice before the old one is cleared.
        selected.put(key, state);

        state.onStateChanged(v);

        // The previous choice is marked unchecked and its item rebound, so that restoreState
        // unchecks it; toggling the same box skips this step.
        if (old != null && old != state) {
            old.isChecked = false;
            adapter.notifyItemChanged(old.relativePosition);
        }
        // The clicked item is rebound too, so its view is restored from the state just recorded.
        adapter.notifyItemChanged(state.relativePosition);
        return true;
    }

    private ViewState getStateFor(String key, Class clazz) {
        // An existing state is reused for its key; otherwise a new one from StateFactory is stored
        // on first request.
        ViewState state = states.containsKey(key) ? states.get(key) : StateFactory.create(clazz);
        if (!states.containsKey(key)) {
            states.put(key, state);
        }
        return state;
    }

    private boolean onSelected(CheckBox v, CheckBoxState state) {
        state.onStateChanged(v);
        return true;
    }

    private String getKeyForView(int[] relative, String templateId, String viewId) {
        // For example, relative {3,-1}, template "row" and view "title" give "3--1_row_title".
        return String.format("%s-%s_%s_%s", relative[0], relative[1], templateId, viewId);
    }

    private SingleSelection getSelection(String templateId) {
        // The first config whose templateId list contains the template wins; null is returned when
        // none does.
        for (SingleSelection selection : singles) {
            if (selection.templateId.contains(templateId)) {
                return selection;
            }
        }
        return null;
    }
}
