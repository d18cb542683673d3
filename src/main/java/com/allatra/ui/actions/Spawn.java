/*
 * Runs all child actions in parallel on one view. Each child writes into a SetTarget wrapping a
 * shared AnimationSet; the set is then played on the real target, and the callback is posted on a
 * timer.
 */
package com.allatra.ui.actions;

import android.os.Handler;
import android.view.animation.AnimationSet;

import com.allatra.ui.animation.AnimationTarget;
import com.allatra.ui.animation.SetTarget;
import com.allatra.ui.utils.UIUtils;

import rx.functions.Action0;

public class Spawn extends LogicalAction {
    @Override
    public long getDuration() {
        // The parallel duration is the longest child duration: children of 300 and 500 ms give
        // 500, and no children give 0.
        return actions
                .stream()
                .map(Action::getDuration)
                .reduce(0L, Math::max);
    }

    @Override
    public void perform(final AnimationTarget target, final Action0 callback) {
        final SetTarget setTarget = new SetTarget(target.view(), new AnimationSet(false));
        actions.forEach(action -> {
            if (!UIUtils.isUndefined(interpolator)) {
                action.setInterpolatorData(interpolator);
            }
            action.perform(setTarget);
        });
        // Completion comes from a timer of getDuration, not an end listener, so the callback fires
        // once the longest child's time has passed.
        new Handler().postDelayed(callback::call, getDuration());

        target.playAnimation(setTarget.getTarget());
    }
}
