/*
 * Base for actions that hold child actions. setDuration rescales every child by one ratio, which
 * keeps their proportions. applySharedInterpolator lays the children end to end and splits the
 * parent's InverseInterpolator curve among them. Each child gets a SharedInterpolator for its
 * slice of the progress range and a duration recomputed through the curve's inverse, so together
 * the children trace the parent's curve. Original child durations are saved and restored on every
 * call, so repeated performs do not compound the adjustment.
 */
package com.allatra.libui.actions;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.CollectionUtils;
import com.allatra.libui.actions.interpolators.InverseInterpolator;
import com.allatra.libui.actions.interpolators.SharedInterpolator;

import java.util.ArrayList;
import java.util.List;

public abstract class LogicalAction extends BaseAction {

    @SerializedName("innerActions")
    public List<Action> actions = new ArrayList<>();

    /**
     * Child durations as they were before the first slicing; entries line up with actions by
     * index.
     */
    private List<Long> rawTimings = new ArrayList<>();

    @Override
    public void setDuration(long millis) {
        // The ratio uses the subclass's total. Example: children of 100 and 300 total 400, so
        // setDuration(800) gives a ratio of 2 and durations of 200 and 600. A current total of
        // zero makes the ratio infinite or NaN.
        float ratio = millis / (float)getDuration();
        for (Action action : actions) {
            action.setDuration((long)(ratio * action.getDuration()));
        }
    }

    void applySharedInterpolator() {
        // Restore first to undo the previous call's adjusted durations, then save, so slicing
        // always starts from the raw timings. On the first call there is nothing to restore.
        restoreTimings();
        saveTimings();

        float globalDuration = getDuration();
        // Callers check the type with instanceof before calling this method, so the cast holds.
        InverseInterpolator interpolator = (InverseInterpolator)getInterpolator();
        float accumulatedDuration = 0;
        for (Action action : actions) {
            float actionDuration = action.getDuration();
            float start = accumulatedDuration;
            float end = accumulatedDuration + actionDuration;

            // The child's share of time is mapped into the curve's output range and then inverted
            // back into time. With a linear curve from 0 to 1, children of 100 and 300 get the
            // ranges 0 to 0.25 and 0.25 to 1 and keep their durations.
            float progressStart = normalize(start / globalDuration, interpolator);
            float progressEnd = normalize(end / globalDuration, interpolator);

            float timeStart = globalDuration * interpolator.inverse(progressStart);
            float timeEnd = globalDuration * interpolator.inverse(progressEnd);

            SharedInterpolator sharedInterpolator = new SharedInterpolator(interpolator,
                interpolator.inverse(progressStart), interpolator.inverse(progressEnd),
                progressStart, progressEnd
            );

            action.setSharedInterpolator(sharedInterpolator);
            // The cast truncates fractional milliseconds.
            action.setDuration((long)(timeEnd - timeStart));

            // Advances by the duration read before setDuration, so later slices are placed by raw
            // timings, not adjusted ones.
            accumulatedDuration += actionDuration;
        }
    }

    /**
     * Example: with a minimum of 0.2 and a maximum of 1.0, a value of 0.5 maps to 0.2 + 0.5 × 0.8
     * = 0.6.
     */
    private float normalize(float value, InverseInterpolator interpolator) {
        return interpolator.getInterpolationMin() + value * (interpolator.getInterpolationMax() - interpolator.getInterpolationMin());
    }

    /**
     * Indexes by the current children, so the child count must match the count at the last save.
     */
    private void restoreTimings() {
        if (CollectionUtils.isEmpty(rawTimings)) {
            return;
        }

        for (int i = 0; i < actions.size(); ++i) {
            actions.get(i).setDuration(rawTimings.get(i));
        }
    }

    private void saveTimings() {
        rawTimings.clear();

        for (int i = 0; i < actions.size(); ++i) {
            rawTimings.add(actions.get(i).getDuration());
        }
    }
}
