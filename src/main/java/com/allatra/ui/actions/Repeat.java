/*
 * Plays one inner action a set number of times in a row. Its duration is the inner duration times
 * the count, and setting the duration divides the value among the runs. perform builds one
 * ActionProxy per run into the inherited children list and may spread an inverse-capable
 * interpolator across them. It then chains the runs through completion callbacks, clearing the
 * list and signalling completion once the index reaches the count. A negative count builds no
 * proxies and replays the inner action directly without end.
 */
package com.allatra.ui.actions;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.actions.interpolators.InverseInterpolator;
import com.allatra.ui.animation.AnimationTarget;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;

public class Repeat extends LogicalAction {
    @SerializedName("times")
    public int times = 1;

    @SerializedName("innerAction")
    public Action action;

    @Override
    public long getDuration() {
        return action.getDuration() * times;
    }

    @Override
    public void setDuration(long value) {
        if (times > 1) {
            // For example, 900 over 3 runs gives 300 each; integer division drops any remainder.
            action.setDuration(value / times);
        } else {
            action.setDuration(value);
        }
    }

    @Override
    public void perform(AnimationTarget animationTarget, Action0 onPerformed) {
        // One proxy per run, so per-run timing never changes the shared inner action between runs.
        // No proxies are made for a count of 0 or less. They are the children that the shared
        // interpolator spreads its curve over.
        actions = prepare();
        if (getInterpolator() instanceof InverseInterpolator && times > 1) {
            applySharedInterpolator();
        }

        perform(animationTarget, actions, 0, onPerformed);
    }

    private void perform(AnimationTarget animationTarget, List<Action> actions, int index, Action0 onPerformed) {
        // A count of 0 matches on the first call, so completion fires at once.
        if (times == index) {
            actions.clear();
            onPerformed.call();
            return;
        }

        if (times < 0) {
            action.perform(animationTarget, () -> perform(animationTarget, actions, index + 1, onPerformed));
        } else {
            Action action = actions.get(index);
            action.perform(animationTarget, () -> perform(animationTarget, actions, index + 1, onPerformed));
        }
    }

    private List<Action> prepare() {
        List<Action> actions = new ArrayList<>();

        for (int i = 0; i < times; ++i) {
            actions.add(new ActionProxy(action));
        }

        return actions;
    }
}
