/*
 * Runs its children one after another. Each child's completion callback starts the next child, and
 * completion is signalled after the last one, or straight away when there are no children. Its
 * duration is the sum of its children's durations, and an inverse-capable interpolator is first
 * spread across them.
 */
package com.allatra.ui.actions;

import com.allatra.ui.actions.interpolators.InverseInterpolator;
import com.allatra.ui.animation.AnimationTarget;

import rx.functions.Action0;

public class Sequence extends LogicalAction {

    @Override
    public long getDuration() {
        long result = 0;
        for (Action action : actions) {
            result += action.getDuration();
        }

        return result;
    }

    @Override
    public void perform(AnimationTarget animationTarget, Action0 onPerformed) {
        if (getInterpolator() instanceof InverseInterpolator) {
            applySharedInterpolator();
        }

        perform(animationTarget, 0, onPerformed);
    }

    private void perform(AnimationTarget animationTarget, int index, Action0 onPerformed) {
        if (actions.size() == index) {
            onPerformed.call();
            return;
        }

        Action nextAction = actions.get(index);
        nextAction.perform(animationTarget, () -> perform(animationTarget, index + 1, onPerformed));
    }
}
