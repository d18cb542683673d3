/*
 * Lets an action be performed with its own duration and interpolator settings without leaving them
 * on the wrapped action. The constructor copies the wrapped action's current settings into the
 * proxy. perform saves the wrapped action's settings, pushes the proxy's settings onto it, runs
 * it, and restores the saved values before calling the caller's callback. Repeat builds one proxy
 * per repetition over a single inner action, so several proxies share that action in turn.
 */
package com.allatra.libui.actions;

import android.view.animation.Interpolator;

import com.allatra.libui.actions.interpolators.InterpolatorData;
import com.allatra.libui.animation.AnimationTarget;

import rx.functions.Action0;

public class ActionProxy extends BaseAction {

    private final Action action;

    private long stateDuration;

    private InterpolatorData stateInterpolator;

    private Interpolator stateSharedInterpolator;

    public ActionProxy(Action action) {
        this.action = action;
        // Snapshot taken at construction; later changes to the wrapped action are not reflected in
        // this proxy.
        setDuration(action.getDuration());
        setInterpolatorData(action.getInterpolatorData());
        setSharedInterpolator(action.getSharedInterpolator());
    }

    @Override
    public void perform(AnimationTarget target, Action0 onPerformed) {
        // Saving must precede applying, or the wrapped action's own values would be overwritten
        // before they are recorded.
        saveState();
        applyCurrentState();
        // Restore runs inside the completion callback, so the proxy's settings stay on the wrapped
        // action for the whole run and are undone before the caller continues.
        action.perform(target, () -> {
            restoreState();
            onPerformed.call();
        });
    }

    private void applyCurrentState() {
        action.setDuration(getDuration());
        action.setInterpolatorData(getInterpolatorData());
        action.setSharedInterpolator(getSharedInterpolator());
    }

    private void saveState() {
        stateDuration = action.getDuration();
        stateInterpolator = action.getInterpolatorData();
        stateSharedInterpolator = action.getSharedInterpolator();
    }

    private void restoreState() {
        action.setDuration(stateDuration);
        action.setInterpolatorData(stateInterpolator);
        action.setSharedInterpolator(stateSharedInterpolator);
    }
}
