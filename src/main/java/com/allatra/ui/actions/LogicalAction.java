/*
 * Base for composite steps that hold child actions. Setting its duration scales each child by the
 * same ratio. applySharedInterpolator spreads one curve across the children: each child's share of
 * the total time is mapped into the interpolator's output range and then back through its inverse.
 * That gives the child a new duration and a SharedInterpolator covering just its slice. Raw child
 * durations are saved first and restored on the next call, so each run starts from the original
 * timings rather than already reshaped ones.
 */
package com.allatra.ui.actions;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.CollectionUtils;
import com.allatra.ui.actions.interpolators.InverseInterpolator;
import com.allatra.ui.actions.interpolators.SharedInterpolator;

import java.util.ArrayList;
import java.util.List;

public abstract class LogicalAction extends BaseAction {
    @SerializedName("innerActions")
    public List<Action> actions = new ArrayList<>();

    private List<Long> rawTimings = new ArrayList<>();

    @Override
    public void setDuration(long value) {
        // The ratio of the new total to the current one; for example, 2000 over 1000 gives 2,
        // which doubles each child.
        float ratio = value / (float) getDuration();
        for (Action action : actions) {
            action.setDuration((long) (action.getDuration() * ratio));
        }
    }

    void applySharedInterpolator() {
        // Restoring before saving matters: the last call shortened or stretched the children, so
        // saving first would record reshaped times as the originals.
        restoreTimings();
        saveTimings();

        float duration = getDuration();
        InverseInterpolator interpolator = (InverseInterpolator) getInterpolator();

        float timeIndex = 0;
        for (Action action : actions) {
            float nextTimeIndex = timeIndex + action.getDuration();

            float from = normalize(timeIndex / duration, interpolator);
            float to = normalize(nextTimeIndex / duration, interpolator);

            float dt = interpolator.inverse(to) * duration - interpolator.inverse(from) * duration;

            SharedInterpolator sharedInterpolator = new SharedInterpolator(interpolator,
                    interpolator.inverse(from),
                    interpolator.inverse(to),
                    from, to);

            action.setSharedInterpolator(sharedInterpolator);
            action.setDuration((long) dt);

            timeIndex = nextTimeIndex;
        }
    }

    /**
     * Maps a 0-to-1 time fraction linearly into the interpolator's range from min to max.
     */
    private float normalize(float value, InverseInterpolator interpolator) {
        return interpolator.getInterpolationMin() + value * (interpolator.getInterpolationMax() - interpolator.getInterpolationMin());
    }

    private void restoreTimings() {
        if (CollectionUtils.isEmpty(rawTimings)) {
            return;
        }

        for (int i = 0; i < actions.size(); ++i) {
            long rawDuration = rawTimings.get(i);
            actions.get(i).setDuration(rawDuration);
        }
    }

    private void saveTimings() {
        rawTimings.clear();

        for (int i = 0; i < actions.size(); ++i) {
            rawTimings.add(actions.get(i).getDuration());
        }
    }
}
