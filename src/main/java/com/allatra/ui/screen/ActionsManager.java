/*
 * Runs named animation actions on views and tracks which views have an action running, so a screen
 * can stop all of them on pause and restart the cyclic ones on resume. playAction stores a cyclic
 * action and a snapshot of the view's state in view tags, then waits for layout if the view has
 * none yet. performAction then stops any current animation and posts the action. forceStop cancels
 * the animation, restores the snapshot and queues tagged views for renewActions. ViewDataFragment
 * calls forceStopActions in onPause and renewActions in onResume.
 */
package com.allatra.ui.screen;

import android.view.View;
import android.view.ViewGroup;

import androidx.core.view.ViewCompat;

import com.allatra.ui.R;
import com.allatra.ui.actions.Action;
import com.allatra.ui.actions.Cyclic;
import com.allatra.ui.animation.CancellableAnimation;
import com.allatra.ui.animation.ViewTarget;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.percent.PercentParams;
import com.allatra.ui.views.view.TransformationMatrix;
import com.allatra.ui.views.view.ViewData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class ActionsManager {

    /**
     * Actions by name; when addActions receives a name again, the newer action replaces the older
     * one.
     */
    private Map<String, Action> actions = new HashMap<>();
    /**
     * Views whose action is running, keyed by their view-id tag. performAction adds entries;
     * onActionEnd removes them, and forceStopActions clears them all.
     */
    private Map<String, View> views = new HashMap<>();
    /**
     * Views that were stopped while they carried a cyclic action tag, waiting to be replayed by
     * renewActions.
     */
    private List<View> renewable = new ArrayList<>();

    public void addActions(Map<String, Action> actions) {
        this.actions.putAll(actions);
    }

    public Map<String, Action> getActions() {
        return actions;
    }

    public Action getAction(String name) {
        return actions.get(name);
    }

    /**
     * An unknown name logs a warning and does nothing.
     */
    public void playIfAble(View view, String name) {
        Action action = getAction(name);
        if (action == null) {
            Timber.w("No action with name %s!", name);
            return;
        }

        playAction(view, action);
    }

    public void playAction(View view, Action action) {
        // The tags are set first, before any wait for layout, so forceStop and renewActions can
        // find the action and snapshot even while the layout listener is pending.
        storeStateIfNeeded(view, action);

        // A view that has no layout yet gets its action from a one-shot listener on its first
        // layout change.
        if (!UIUtils.isViewLayouted(view)) {
            view.addOnLayoutChangeListener(new ActionLayoutListener(action));
        } else {
            performAction(view, action);
        }
    }

    public void renewActions() {
        // forceStop has already cleared the animation and restored the view, so playAction takes a
        // fresh snapshot that equals the restored state.
        for (View view : renewable) {
            playAction(view, (Action) view.getTag(R.integer.action));
        }
        renewable.clear();
    }

    public void forceStop(String viewId) {
        // An id with no running action is ignored.
        if (views.get(viewId) == null) return;
        forceStop(views.get(viewId));
    }

    public void forceStopActions() {
        for (Map.Entry<String, View> pair : views.entrySet()) {
            forceStop(pair.getValue());
        }
        // forceStop does not change the map, so the loop is unaffected; the map is cleared
        // afterwards because no action is still running.
        views.clear();
    }

    private void forceStop(View view) {
        // Without a current animation there is nothing to cancel, and nothing is restored or
        // queued.
        if (view.getAnimation() == null) {
            return;
        }

        // A cancellable animation is told it was cancelled before its listener is detached and the
        // animation is cleared.
        if (view.getAnimation() instanceof CancellableAnimation) {
            ((CancellableAnimation) view.getAnimation()).onAnimationCancel();
        }

        // Only storeStateIfNeeded sets this tag, and only for cyclic actions, so only those views
        // are queued for renewal.
        if (view.getTag(R.integer.action) != null) {
            renewable.add(view);
        }

        // The view returns to its pre-action state before the animation is removed.
        restoreState(view);

        // Detaching the listener first stops any end handling it carries from running for a
        // stopped animation.
        view.getAnimation().setAnimationListener(null);
        view.clearAnimation();
    }

    private void performAction(View view, Action action) {
        // For a cyclic action whose tags were just set, a running animation here also restores the
        // old snapshot and queues the view.
        forceStop(view);
        // A one-shot action replaces any cyclic one. Its view leaves the renewal list and loses
        // the stored action and snapshot, so later pauses neither replay nor restore it.
        if (!(action instanceof Cyclic)) {
            renewable.remove(view);
            view.setTag(R.integer.action, null);
            view.setTag(R.integer.preActionState, null);
        }
        // Another view with the same id tag replaces this one in the map.
        views.put((String) view.getTag(R.integer.view_id), view);
        // Posting defers the action to the view's message queue. The completion callback
        // unregisters the view through onActionEnd.
        view.post(() -> action.perform(new ViewTarget(view), () -> onActionEnd(view)));
    }

    private void onActionEnd(View view) {
        view.clearAnimation();
        views.remove((String) view.getTag(R.integer.view_id));
    }

    private void restoreState(View view) {
        // Only cyclic actions leave a snapshot. It is reapplied through the view's parent, which
        // must be a ViewGroup.
        if (view.getTag(R.integer.preActionState) == null) {
            return;
        }

        ((ViewData) view.getTag(R.integer.preActionState)).injectData((ViewGroup) view.getParent(), view);
    }

    private void storeStateIfNeeded(View view, Action action) {
        // Non-cyclic actions store nothing, so forceStop later has no state to restore for them.
        if (!(action instanceof Cyclic)) {
            return;
        }

        // A running cyclic action keeps the snapshot taken before it started.
        ViewData viewData = view.getAnimation() != null && view.getTag(R.integer.preActionState) != null
                ? (ViewData) view.getTag(R.integer.preActionState) : extractPreAnimationState(view);
        // These tags let forceStop and renewActions find the action and snapshot later from the
        // view alone.
        view.setTag(R.integer.action, action);
        view.setTag(R.integer.preActionState, viewData);
    }

    private ViewData extractPreAnimationState(View view) {
        // The layout params must be PercentParams, or the cast throws ClassCastException.
        PercentParams lParams = (PercentParams) view.getLayoutParams();
        ViewData viewData = new ViewData();
        viewData.transformation = new TransformationMatrix();
        viewData.transformation.translationX = lParams.percent().translate_x.quietClone();
        viewData.transformation.translationY = lParams.percent().translate_y.quietClone();
        // Scale and rotation are read from the view itself; translation, pivots and margins come
        // from the percent layout params.
        viewData.transformation.scaleX = view.getScaleX();
        viewData.transformation.scaleY = view.getScaleY();
        viewData.transformation.rotation = view.getRotation();
        viewData.transformation.pivotX = lParams.percent().pivot_x;
        viewData.transformation.pivotY = lParams.percent().pivot_y;
        viewData.margin_left = lParams.percent().margin_left;
        viewData.margin_top = lParams.percent().margin_top;
        viewData.margin_right = lParams.percent().margin_right;
        viewData.margin_bottom = lParams.percent().margin_bottom;
        viewData.bgColor = UIUtils.getBackgroundColor(view);
        viewData.elevation = ViewCompat.getElevation(view);

        return viewData;
    }

    /**
     * Waits for the view's next layout change, removes itself so it fires only once, then performs
     * the action.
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
}
