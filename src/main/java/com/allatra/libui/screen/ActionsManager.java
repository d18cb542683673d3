/*
 * Runs named animation actions on views and keeps them consistent across pause and resume. Actions
 * are registered by name, and playing one waits until the view has been laid out before starting
 * it. Starting an action first stops whatever is already animating on that view. Cyclic actions
 * snapshot the view's prior state into view tags, so a forced stop can put the view back and
 * renewActions can replay them later. The views map tracks which views have a running action, and
 * the renewable list holds views whose cyclic action was interrupted.
 */
package com.allatra.libui.screen;

import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.ViewGroup;

import com.allatra.libui.R;
import com.allatra.libui.actions.Action;
import com.allatra.libui.actions.Cyclic;
import com.allatra.libui.animation.CancellableAnimation;
import com.allatra.libui.animation.ViewTarget;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.percent.PercentParams;
import com.allatra.libui.views.view.TransformationMatrix;
import com.allatra.libui.views.view.ViewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ActionsManager {
    /**
     * Action lookup table keyed by action name. Adding a name that already exists replaces the
     * earlier action.
     */
    private Map<String, Action> actions = new HashMap<>();

    public void addActions(Map<String, Action> actions) {
        this.actions.putAll(actions);
    }

    public Action getAction(String actionName) {
        return this.actions.get(actionName);
    }

    // Private cache

    private Map<String, View> views = new HashMap<>();

    /**
     * Views whose cyclic action was force-stopped. renewActions replays each one and then empties
     * the list.
     */
    private List<View> renewable = new ArrayList<>();

    // Action management

    public void playIfAble(View view, String actionName) {
        // An unknown name only logs a warning and plays nothing.
        final Action action = getAction(actionName);
        if (action == null) {
            Timber.w("No action with name %s!", actionName);
            return;
        }
        playAction(view, action);
    }

    /**
     * One-shot listener that starts a deferred action on the first layout pass and then
     * unregisters itself, so later layouts do not replay it.
     */
    private class ActionLayoutListener implements View.OnLayoutChangeListener {
        private final Action action;

        private ActionLayoutListener(Action action) {
            this.action = action;
        }

        @Override
        public void onLayoutChange(View view, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
            view.removeOnLayoutChangeListener(this);
            performAction(view, action);
        }
    }

    public void playAction(View view, Action action) {
        // The snapshot is taken before any deferral, so it records the view's state at the time of
        // the call rather than at the time of layout.
        storeStateIfNeeded(view, action);
        if (UIUtils.isViewLayouted(view)) {
            performAction(view, action);
        } else {
            view.addOnLayoutChangeListener(new ActionLayoutListener(action));
        }
    }

    // Activity lifecycle

    public void renewActions() {
        for (View view : renewable) {
            // The action comes from the tag that storeStateIfNeeded set, so only views that got a
            // cyclic action carry one. For example, onPause stops a spinning view and queues it
            // here, and onResume restarts it from its restored pose.
            playAction(view, (Action) view.getTag(R.integer.action));
        }
        renewable.clear();
    }

    public void forceStop(String viewId) {
        if (views.get(viewId) == null) {
            return;
        }
        forceStop(views.get(viewId));
    }

    public void forceStopActions() {
        for (Map.Entry<String, View> entry : views.entrySet()) {
            forceStop(entry.getValue());
        }
        views.clear();
    }

    /**
     * Does nothing when the view has no animation. Otherwise it cancels the animation, queues a
     * cyclic action for renewal and resets the view to its snapshot.
     */
    private void forceStop(View view) {
        if (view.getAnimation() == null) {
            return;
        }
        if (view.getAnimation() instanceof CancellableAnimation) {
            ((CancellableAnimation) view.getAnimation()).onAnimationCancel();
        }
        if (view.getTag(R.integer.action) != null) {
            renewable.add(view);
        }
        restoreState(view);

        // The listener is detached before clearing, so the cleared animation no longer reports to
        // it.
        view.getAnimation().setAnimationListener(null);
        view.clearAnimation();
    }

    private void performAction(View view, Action action) {
        forceStop(view);
        // A non-cyclic action replaces any cyclic one on this view, so its renewal entry and
        // snapshot tags are dropped.
        if (!(action instanceof Cyclic)) {
            renewable.remove(view);
            view.setTag(R.integer.action, null);
            view.setTag(R.integer.preActionState, null);
        }
        views.put((String) view.getTag(R.integer.view_id), view);

        // The action starts on the view's message queue. Its completion callback removes the view
        // from the running set.
        view.post(() -> action.perform(new ViewTarget(view), () -> onActionEnd(view)));
    }

    private void onActionEnd(View view) {
        view.clearAnimation();
        views.remove((String) view.getTag(R.integer.view_id));
    }

    // Cyclic info

    private void restoreState(View view) {
        if (view.getTag(R.integer.preActionState) == null) {
            return;
        }

        ((ViewData) view.getTag(R.integer.preActionState)).injectData((ViewGroup) view.getParent(), view);
    }

    /**
     * Only cyclic actions are snapshotted. The stored tags are what restoreState and renewActions
     * read later.
     */
    private void storeStateIfNeeded(View view,Action action) {
        if (!(action instanceof Cyclic)) {
            return;
        }

        // A running cyclic action keeps the snapshot taken before it started.
        final ViewData preAnimationState = view.getAnimation() != null && view.getTag(R.integer.preActionState) != null
                ? (ViewData) view.getTag(R.integer.preActionState) : extractPreAnimationState(view);
        view.setTag(R.integer.action, action);
        view.setTag(R.integer.preActionState, preAnimationState);
    }

    private ViewData extractPreAnimationState(View view) {
        // The view's layout params must be PercentParams. Translations are copied with quietClone,
        // while pivots and margins are stored as the same objects.
        PercentParams lp = (PercentParams) view.getLayoutParams();

        ViewData state = new ViewData();
        state.transformation = new TransformationMatrix();
        state.transformation.translationX = lp.percent().translate_x.quietClone();
        state.transformation.translationY = lp.percent().translate_y.quietClone();
        state.transformation.scaleX = view.getScaleX();
        state.transformation.scaleY = view.getScaleY();
        state.transformation.rotation = view.getRotation();
        state.transformation.pivotX = lp.percent().pivot_x;
        state.transformation.pivotY = lp.percent().pivot_y;

        state.margin_left = lp.percent().margin_left;
        state.margin_top = lp.percent().margin_top;
        state.margin_right = lp.percent().margin_right;
        state.margin_bottom = lp.percent().margin_bottom;

        state.bgColor = UIUtils.getBackgroundColor(view);
        state.elevation = ViewCompat.getElevation(view);

        return state;
    }

}
