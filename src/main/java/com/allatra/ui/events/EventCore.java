/*
 * Binds named UI events from a string-keyed protocol to Reaction callbacks on concrete view types,
 * and removes them again. The list form of applyIfAble clears the event's existing listeners and
 * then registers each reaction through applyReactionIfAble. That method checks the view's type,
 * attaches a listener and forwards each event with a map of payload values. removeAllReactions
 * mirrors the same event names, so a name added to one switch needs a case in the other. Reporting
 * on view subtrees is toggled through views that implement EventTumbler.
 */
package com.allatra.ui.events;

import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.allatra.commons.utils.StorageUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.commons.utils.bounce.Bounce;
import com.allatra.commons.utils.bounce.IgnoreBounce;
import com.allatra.ui.animation.AnimatorFinishListener;
import com.allatra.ui.animation.AnimatorStartListener;
import com.allatra.ui.commands.Reaction;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.calendar.DateSelector;
import com.allatra.ui.views.checkbox.CheckBox;
import com.allatra.ui.views.lottie.LottieView;
import com.allatra.ui.views.recycler.GestureRecyclerView;
import com.allatra.ui.views.scroll.Scrollable;
import com.allatra.ui.views.selectors.Selector;
import com.allatra.ui.views.text.IEditText;
import com.allatra.ui.views.text.PercentEditText;
import com.allatra.ui.views.text.PercentTextView;
import com.allatra.ui.views.video.ExoView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kotlin.Unit;

public class EventCore {

    /**
     * One bounce instance is handed to every click proxy request made here, both when adding and
     * when clearing click listeners.
     */
    private final Bounce clickBounce = new IgnoreBounce();

    /**
     * Only children that implement EventTumbler are affected; all other views are passed over
     * unchanged.
     */
    public void disableReporting(View view) {
        UIUtils.iterateChildren(view, child -> {
            if (child instanceof EventTumbler) {
                ((EventTumbler) child).disableReporting();
            }
        });
    }

    public void enableReporting(View view) {
        UIUtils.iterateChildren(view, child -> {
            if (child instanceof EventTumbler) {
                ((EventTumbler) child).enableReporting();
            }
        });
    }

    /**
     * Replaces rather than accumulates. The event's listeners are cleared first, so re-applying
     * the same list does not duplicate callbacks, and an empty list just removes them.
     */
    public void applyIfAble(View currentView, String eventName, List<Reaction> reactions) {
        removeAllReactions(currentView, eventName);
        for (Reaction reaction : reactions) {
            applyIfAble(currentView, eventName, reaction);
        }
    }

    /**
     * Does not clear first, so each call adds one more listener for the event.
     */
    public void applyIfAble(View currentView, String eventName, Reaction reaction) {
        applyReactionIfAble(currentView, reaction, eventName);
    }

    /**
     * Every typed case returns early when Assertions.assertInstanceOf returns true, so the cast
     * after it is only reached on the other result, and nothing is attached otherwise. Most cases
     * pass the bound view to the reaction. onClick, onLongClick and onListItemClick pass the view
     * that the listener reports instead.
     */
    public void applyReactionIfAble(View view, Reaction reaction, String eventName) {
        switch (eventName) {
            case "onClick":
                // Click listeners go through a proxy obtained with the shared bounce, and the
                // reaction gets no data map.
                UIUtils.getClickListenerProxy(view, clickBounce)
                        .addListener(currentView -> {
                            reaction.onViewEvent(currentView, eventName, null);
                        });
                break;
            case "onSwipe":
                // The swipe direction reported by the touch proxy is sent under the key direction.
                UIUtils.getOnTouchProxy(view).getSwipe().addListener(direction -> {
                    Map<String, Object> data = new HashMap<>();
                    data.put("direction", direction);
                    reaction.onViewEvent(view, eventName, data);
                });
                break;
            case "onCheckChanged":
                // The new checked state is sent under the key checked.
                if (Assertions.assertInstanceOf(view, CheckBox.class)) return;

                ((CheckBox) view).addCheckDidChangeListener((buttonView, isChecked) -> {
                    Map<String, Object> data = new HashMap<>();
                    data.put("checked", isChecked);
                    reaction.onViewEvent(view, eventName, data);
                });
                break;
            case "onAnimationEnd":
                // Start and end both go through addAnimatorListener. Wrapping the callback in
                // AnimatorFinishListener or AnimatorStartListener picks which phase fires the
                // reaction.
                if (Assertions.assertInstanceOf(view, LottieView.class)) return;
                ((LottieView) view).addAnimatorListener(new AnimatorFinishListener(animator ->
                        reaction.onViewEvent(view, eventName, null)));
                break;
            case "onAnimationLoaded":
                // Fires once the Lottie view reports its animation ready, with no data.
                if (Assertions.assertInstanceOf(view, LottieView.class)) return;
                LottieView lottieView = (LottieView) view;
                lottieView.addOnAnimationReadyListener(() -> {
                    reaction.onViewEvent(view, eventName, null);
                });
                break;
            case "onAnimationStart":
                if (Assertions.assertInstanceOf(view, LottieView.class)) return;
                ((LottieView) view).addAnimatorListener(new AnimatorStartListener(animator ->
                        reaction.onViewEvent(view, eventName, null)));
                break;
            case "onLinkClick":
                // The clicked link is sent under the key link.
                if (Assertions.assertInstanceOf(view, PercentTextView.class)) return;
                ((PercentTextView) view).addLinkListeners(link -> {
                    Map<String, Object> data = new HashMap<>();
                    data.put("link", link);
                    reaction.onViewEvent(view, eventName, data);
                });
                break;
            case "onListItemClick":
                if (Assertions.assertInstanceOf(view, GestureRecyclerView.class)) return;
                GestureRecyclerView recyclerView = (GestureRecyclerView) view;
                // The positions array is serialized to a JSON string under position. The reaction
                // receives the clicked item view rather than the list.
                recyclerView.addItemClickListener((itemView, positions) -> {
                    Map<String, Object> data = new HashMap<>();
                    data.put("position", StorageUtils.toJson(positions, int[].class));
                    reaction.onViewEvent(itemView, eventName, data);
                });
                break;
            case "onScrollStart":
                if (Assertions.assertInstanceOf(view, Scrollable.class)) return;

                Scrollable scrollable = (Scrollable) view;
                // The scroll state map is read when the event fires, so it reflects the scroll at
                // that moment; onScrollEnd works the same way.
                scrollable.getScrollEventHelper().addOnScrollStartListener(() -> {
                    reaction.onViewEvent(view, eventName, scrollable.getScrollStateMap());
                });
                break;
            case "onScrollEnd":
                if (Assertions.assertInstanceOf(view, Scrollable.class)) return;

                Scrollable scrollable1 = (Scrollable) view;
                scrollable1.getScrollEventHelper().addOnScrollEndListener(() -> {
                    reaction.onViewEvent(view, eventName, scrollable1.getScrollStateMap());
                });
                break;
            case "onSelected":
                if (Assertions.assertInstanceOf(view, Selector.class)) return;

                Selector selector = (Selector) view;
                // Both the selected index and the item are sent, under index and value.
                selector.addSelectionListener((index, item) -> {
                    Map<String, Object> data = new HashMap<>();
                    data.put("index", index);
                    data.put("value", item);
                    reaction.onViewEvent(view, eventName, data);
                });
                break;
            case "onFocused":
                if (Assertions.assertInstanceOf(view, IEditText.class)) return;
                // Focus events come from the inner PercentEditText, and only gaining focus reaches
                // the reaction; losing focus is dropped.
                UIUtils.getFocusProxy(((IEditText) view).getPercentEditText())
                        .addListener((focusedView, isFocused) -> {
                            if (isFocused) reaction.onViewEvent(view, eventName, null);
                        });
                break;
            case "onDone":
                if (Assertions.assertInstanceOf(view, IEditText.class)) return;

                PercentEditText editText = ((IEditText) view).getPercentEditText();
                // IME_ACTION_DONE makes the keyboard offer a done action, and removeAllReactions
                // later resets it to IME_ACTION_NONE.
                editText.setImeOptions(EditorInfo.IME_ACTION_DONE);
                editText.addOnEditorActionListener((v, actionId, event) -> {
                    // IME_NULL is the id used when the action comes from the enter key rather than
                    // an IME action, so such calls are skipped. Returning false leaves the event
                    // unconsumed, so default editor handling still runs.
                    if (actionId == EditorInfo.IME_NULL) return false;
                    reaction.onViewEvent(view, eventName, null);
                    return false;
                });
                break;
            case "onTextChanged":
                if (Assertions.assertInstanceOf(view, IEditText.class)) return;
                IEditText iEditText = (IEditText) view;
                // The listener is a Kotlin function, hence the Unit.INSTANCE return; the new input
                // is sent under text.
                iEditText.getPercentEditText().addInputChangedListener(input -> {
                    Map<String, Object> data = new HashMap<>();
                    data.put("text", input);
                    reaction.onViewEvent(view, eventName, data);
                    return Unit.INSTANCE;
                });
                break;
            case "onDatePicked":
                if (Assertions.assertInstanceOf(view, DateSelector.class)) return;
                DateSelector dateSelector = ((DateSelector) view);
                // The picked dates are sent under the singular key date.
                dateSelector.addSelectionListener(dates -> {
                    Map<String, Object> data = new HashMap<>();
                    data.put("date", dates);
                    reaction.onViewEvent(view, eventName, data);
                });
                break;
            case "onKeyboardClosed":
                if (Assertions.assertInstanceOf(view, IEditText.class)) return;
                IEditText keyboardClosedEditText = (IEditText) view;
                PercentEditText percentEditText = keyboardClosedEditText.getPercentEditText();
                // The text is read when the keyboard closes, so the payload holds the field's
                // content at that moment.
                percentEditText.getPercentEditText().addOnKeyboardClosed(() -> {
                    Map<String, Object> data = new HashMap<>();
                    data.put("text", percentEditText.getText().toString());
                    reaction.onViewEvent(view, eventName, data);
                });
                break;
            case "onKeyPressed":
                if (Assertions.assertInstanceOf(view, IEditText.class)) return;
                IEditText keyPressedEditText = (IEditText) view;
                // The pressed key code goes into the map under the name key.
                keyPressedEditText.getPercentEditText().setOnKeyPressed(keyCode -> {
                    Map<String, Object> data = new HashMap<>();
                    data.put("key", keyCode);
                    reaction.onViewEvent(view, eventName, data);
                });
                break;
            case "onLongClick":
                // Returning true consumes the long click, so it goes no further to other
                // long-click handling.
                UIUtils.getLongClickListenerProxy(view).addListener(currentView -> {
                    reaction.onViewEvent(currentView, eventName, null);
                    return true;
                });
                break;
            case "onVideoEnd":
                if (Assertions.assertInstanceOf(view, ExoView.class)) return;
                ((ExoView) view).addVideoEndListener(() -> reaction.onViewEvent(view, eventName, null));
                break;
            case "onVideoLoaded":
                // The video length reported on load is sent under total; progress events send both
                // time and total.
                if (Assertions.assertInstanceOf(view, ExoView.class)) return;
                ((ExoView) view).addVideoLoadedListener(total -> {
                    Map<String, Object> data = new HashMap<>();
                    data.put("total", total);
                    reaction.onViewEvent(view, eventName, data);
                });
                break;
            case "onVideoProgressChanged":
                if (Assertions.assertInstanceOf(view, ExoView.class)) return;
                ((ExoView) view).addVideoProgressListener((time, total) -> {
                    Map<String, Object> data = new HashMap<>();
                    data.put("time", time);
                    data.put("total", total);
                    reaction.onViewEvent(view, eventName, data);
                });
                break;
            default:
                // Unknown event names only reach Assertions.fail, and no listener is attached.
                Assertions.fail("Unknown event %s!", eventName);
        }
    }

    /**
     * Clears every listener for one event name, using the same type checks as applyReactionIfAble,
     * so a type mismatch leaves the view untouched.
     */
    public void removeAllReactions(View view, String eventName) {
        switch (eventName) {
            case "onClick":
                UIUtils.getClickListenerProxy(view, clickBounce).clear();
                break;
            case "onSwipe":
                UIUtils.getOnTouchProxy(view).getSwipe().clearListeners();
                break;
            case "onCheckChanged":
                if (Assertions.assertInstanceOf(view, CheckBox.class)) return;
                ((CheckBox) view).clearDidChangeListeners();
                break;
            case "onAnimationEnd":
                if (Assertions.assertInstanceOf(view, LottieView.class)) return;
                ((LottieView) view).clearFinishListeners();
                break;
            case "onAnimationLoaded":
                if (Assertions.assertInstanceOf(view, LottieView.class)) return;
                LottieView lottieView = (LottieView) view;
                lottieView.clearOnReadyListeners();
                break;
            case "onAnimationStart":
                if (Assertions.assertInstanceOf(view, LottieView.class)) return;
                ((LottieView) view).clearStartListeners();
                break;
            case "onLinkClick":
                if (Assertions.assertInstanceOf(view, PercentTextView.class)) return;
                ((PercentTextView) view).clearLinkListeners();
                break;
            case "onListItemClick":
                if (Assertions.assertInstanceOf(view, GestureRecyclerView.class)) return;
                ((GestureRecyclerView) view).clearItemClickListeners();
                break;
            case "onScrollStart":
                if (Assertions.assertInstanceOf(view, Scrollable.class)) return;
                ((Scrollable) view).getScrollEventHelper().clearScrollStartListeners();
                break;
            case "onScrollEnd":
                if (Assertions.assertInstanceOf(view, Scrollable.class)) return;
                ((Scrollable) view).getScrollEventHelper().clearScrollEndListeners();
                break;
            case "onSelected":
                if (Assertions.assertInstanceOf(view, Selector.class)) return;
                ((Selector) view).clearListeners();
                break;
            case "onFocused":
                if (Assertions.assertInstanceOf(view, IEditText.class)) return;
                // Clears the focus proxy on the inner PercentEditText, the same object onFocused
                // attaches to.
                UIUtils.getFocusProxy(((IEditText) view).getPercentEditText()).clear();
                break;
            case "onDone":
                if (Assertions.assertInstanceOf(view, IEditText.class)) return;
                PercentEditText editText = ((IEditText) view).getPercentEditText();
                // Restores IME_ACTION_NONE so the keyboard no longer offers the done action that
                // onDone set.
                editText.setImeOptions(EditorInfo.IME_ACTION_NONE);
                editText.clearActionListeners();
                break;
            // Text change listeners are removed by passing null to the add method rather than
            // through a clear call.
            case "onTextChanged":
                if (Assertions.assertInstanceOf(view, IEditText.class)) return;
                ((IEditText) view).getPercentEditText().addInputChangedListener(null);
                break;
            case "onDatePicked":
                if (Assertions.assertInstanceOf(view, DateSelector.class)) return;
                DateSelector dateSelector = (DateSelector) view;
                dateSelector.clearListeners();
                break;
            case "onKeyboardClosed":
                if (Assertions.assertInstanceOf(view, IEditText.class)) return;
                ((IEditText) view).getPercentEditText().clearOnKeyboardClosed();
                break;
            case "onKeyPressed":
                if (Assertions.assertInstanceOf(view, IEditText.class)) return;
                IEditText curEditText = (IEditText) view;
                // Key presses are no longer reported once the handler is set to null.
                curEditText.getPercentEditText().setOnKeyPressed(null);
                break;
            case "onLongClick":
                UIUtils.getLongClickListenerProxy(view).clear();
                break;
            case "onVideoEnd":
                if (Assertions.assertInstanceOf(view, ExoView.class)) return;
                ((ExoView) view).clearVideoEndListeners();
                break;
            case "onVideoLoaded":
                if (Assertions.assertInstanceOf(view, ExoView.class)) return;
                ((ExoView) view).clearVideoLoadedListeners();
                break;
            case "onVideoProgressChanged":
                if (Assertions.assertInstanceOf(view, ExoView.class)) return;
                ((ExoView) view).clearVideoProgressListeners();
                break;
            default:
                Assertions.fail("Unknown event %s!", eventName);
        }
    }

}
