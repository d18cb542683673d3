/*
 * Performs child actions one after another, each child's completion starting the next, and reports
 * a duration equal to the sum of its children's durations.
 */
package com.allatra.libui.actions;

import com.allatra.libui.actions.interpolators.InverseInterpolator;
import com.allatra.libui.animation.AnimationTarget;

import rx.functions.Action0;

public class Sequence extends LogicalAction {

    @Override
    public long getDuration() {
        // Example: children of 100 and 200 give 300; an empty list gives 0.
        long result = 0;
        for (Action action : actions) {
            result += action.getDuration();
        }

        return result;
    }

    @Override
    public void perform(final AnimationTarget target, final Action0 onPerformed) {
        // Slicing runs before the chain starts and rewrites each child's duration and shared
        // interpolator.
        if (getInterpolator() instanceof InverseInterpolator) {
            applySharedInterpolator();
        }
        perform(target, 0, onPerformed);
    }

    private void perform(AnimationTarget target, int i, Action0 onPerformed) {
        // An empty list completes immediately.
        if (actions.size() == i) {
            onPerformed.call();
        } else {
            actions.get(i).perform(target, () -> perform(target, i + 1, onPerformed));
        }
    }
}
