/*
 * Runs all child actions at once by gathering their animations into one AnimationSet, playing it
 * on the target's view and calling the callback when the set ends; the reported duration is that
 * of the longest child.
 */
package com.allatra.libui.actions;

import android.view.animation.AnimationSet;

import com.allatra.libui.animation.AnimationEndListener;
import com.allatra.libui.animation.AnimationTarget;
import com.allatra.libui.animation.SetTarget;
import com.allatra.libui.utils.UIUtils;

import rx.functions.Action0;

public class Spawn extends LogicalAction {

    @Override
    public long getDuration() {
        // Starting at zero makes an empty action list report 0; children of 300 and 500 ms give
        // 500.
        long duration = 0;

        for (Action action : actions) {
            duration = Math.max(action.getDuration(), duration);
        }

        return duration;
    }

    @Override
    public void perform(AnimationTarget target, Action0 callback) {
        // Passing false lets each child keep its own interpolator instead of taking the set's.
        AnimationSet animationSet = new AnimationSet(false);
        SetTarget setTarget = new SetTarget(target.view(), animationSet);

        for (Action action : actions) {
            if (!UIUtils.isUndefined(interpolator)) {
                action.setInterpolatorData(interpolator);
            }

            action.perform(setTarget);
        }

        // The end listener goes on only after every child has been added, just before the set
        // plays.
        setTarget.getTarget().setAnimationListener(new AnimationEndListener(animation -> callback.call()));

        target.playAnimation(setTarget.getTarget());
    }
}
