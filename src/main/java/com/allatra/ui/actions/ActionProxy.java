/*
 * Wraps another action so it can run with its own duration and interpolator settings without
 * changing the wrapped action for good. The constructor copies the wrapped action's settings into
 * the proxy. perform saves the wrapped action's current settings, pushes the proxy's settings onto
 * it and runs it. The saved settings are restored in the completion callback before completion is
 * passed on. Repeat makes one proxy per run, so each run can carry its own slice of a shared
 * curve.
 */
package com.allatra.ui.actions;

import android.view.animation.Interpolator;

import com.allatra.ui.actions.interpolators.InterpolatorData;
import com.allatra.ui.animation.AnimationTarget;

import rx.functions.Action0;

public class ActionProxy extends BaseAction {
    private final Action action;
    private long stateDuration;
    private InterpolatorData stateInterpolator;
    private Interpolator stateSharedInterpolator;

    public ActionProxy(Action action) {
        super();
        this.action = action;

        setDuration(action.getDuration());
        setInterpolatorData(action.getInterpolatorData());
        setSharedInterpolator(action.getSharedInterpolator());
    }

    @Override
    public void perform(AnimationTarget animationTarget, Action0 onPerformed) {
        // Saving has to come before applying, or the proxy's values would be recorded as the
        // originals and then restored.
        saveState();
        applyCurrentState();

        action.perform(animationTarget, () -> {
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
