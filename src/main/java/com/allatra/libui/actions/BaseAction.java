/*
 * Supplies the shared state and defaults for concrete actions: Gson-mapped type, duration and
 * interpolator fields, plus a runtime shared interpolator. Durations are stored as TimeUnit and
 * read back in milliseconds. getInterpolator returns the shared interpolator when one is set;
 * otherwise it builds a new interpolator from the InterpolatorData through InterpolatorFactory on
 * each call.
 */
package com.allatra.libui.actions;

import android.view.animation.Interpolator;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.actions.interpolators.InterpolatorData;
import com.allatra.libui.actions.interpolators.InterpolatorFactory;
import com.allatra.libui.animation.AnimationTarget;
import com.allatra.libui.utils.TimeUnit;

public abstract class BaseAction implements Action {

    @SerializedName("type")
    public String type = ActionType.ActionTypeUndefined;

    /**
     * Has no default, so it must be set by deserialization or setDuration before getDuration is
     * called, or that call throws a NullPointerException.
     */
    @SerializedName("duration")
    public TimeUnit duration;

    @SerializedName("interpolator")
    public InterpolatorData interpolator = new InterpolatorData(InterpolatorType.InterpolatorTypeUndefined);

    /**
     * Set by a parent LogicalAction to a slice of the parent's curve; while it is non-null it
     * overrides the interpolator data.
     */
    private Interpolator sharedInterpolator;

    @Override
    public void perform(AnimationTarget target) {
        perform(target, () -> {});
    }

    @Override
    public void setDuration(long millis) {
        // Replaces the TimeUnit object instead of mutating it.
        duration = new TimeUnit(millis);
    }

    @Override
    public long getDuration() {
        return duration.getMillis();
    }

    @Override
    public Interpolator getInterpolator() {
        if (sharedInterpolator != null) {
            return sharedInterpolator;
        }

        // Builds a new instance on every call, so each perform gets its own interpolator object.
        return InterpolatorFactory.create(interpolator);
    }

    @Override
    public InterpolatorData getInterpolatorData() {
        return interpolator;
    }

    @Override
    public void setInterpolatorData(InterpolatorData interpolatorData) {
        interpolator = interpolatorData;
    }

    @Override
    public void setSharedInterpolator(Interpolator interpolator) {
        sharedInterpolator = interpolator;
    }

    @Override
    public Interpolator getSharedInterpolator() {
        return sharedInterpolator;
    }
}
