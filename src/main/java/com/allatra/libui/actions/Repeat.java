/*
 * Runs one inner action times times in a row. For a positive count it wraps the inner action in
 * one ActionProxy per repetition and performs them in turn, each proxy's completion starting the
 * next. For a negative count it performs the inner action itself again and again with no end. The
 * duration is the inner duration multiplied by times, and setting the duration divides it across
 * repetitions.
 */
package com.allatra.libui.actions;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.actions.interpolators.InverseInterpolator;
import com.allatra.libui.animation.AnimationTarget;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;

public class Repeat extends LogicalAction {

    @SerializedName("times")
    public int times = 1;

    /**
     * The inherited actions list is rebuilt from this single action on every perform.
     */
    @SerializedName("innerAction")
    public Action action;

    @Override
    public long getDuration() {
        // Example: an inner duration of 250 and times of 3 give 750; a negative times gives a
        // negative total.
        return action.getDuration() * times;
    }

    @Override
    public void setDuration(long millis) {
        if (times > 1) {
            // Integer division: 1000 over 3 repetitions gives 333 each, 999 in total. A count of 1
            // or less passes the whole value through.
            action.setDuration(millis / times);
        } else {
            action.setDuration(millis);
        }
    }

    @Override
    public void perform(final AnimationTarget target, final Action0 onPerformed) {
        // Creates one proxy per repetition, each taking a snapshot of the inner action's current
        // settings. They are the children that the shared interpolator spreads its curve over.
        actions = prepare();

        // The curve is sliced only with more than one repetition; a single proxy keeps the
        // settings it copied.
        if (getInterpolator() instanceof InverseInterpolator && times > 1) {
            applySharedInterpolator();
        }

        perform(target, actions, 0, onPerformed);
    }

    private void perform(AnimationTarget target, List<Action> actions, int i, Action0 onPerformed) {
        // A count of 0 completes at once; a negative count never matches, so that chain never
        // ends.
        if (times == i) {
            // Drops the proxies so the next perform builds fresh ones.
            actions.clear();
            onPerformed.call();
        } else if (times < 0) {
            // With a negative count the proxy list is empty, so the inner action runs directly
            // with its own settings.
            action.perform(target, () -> perform(target, actions, i + 1, onPerformed));
        } else {
            actions.get(i).perform(target, () -> perform(target, actions, i + 1, onPerformed));
        }
    }

    private List<Action> prepare() {
        List<Action> list = new ArrayList<>();
        // Each proxy snapshots the inner action's settings as they are at this moment.
        for (int i = 0; i < times; ++i) {
            list.add(new ActionProxy(action));
        }

        return list;
    }
}
