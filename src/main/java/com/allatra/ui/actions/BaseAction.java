/*
 * Common base for steps, holding the fields Gson fills from JSON: the type tag, the duration and
 * the interpolator data, plus a shared interpolator set at run time. The duration is stored as a
 * TimeUnit, read back as milliseconds, and reads as zero when unset. The one-argument perform
 * passes an empty callback to the two-argument form, so subclasses implement only the two-argument
 * form.
 */
package com.allatra.ui.actions;

import android.view.animation.Interpolator;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.actions.interpolators.InterpolatorData;
import com.allatra.ui.actions.interpolators.InterpolatorFactory;
import com.allatra.ui.animation.AnimationTarget;
import com.allatra.ui.utils.TimeUnit;

public abstract class BaseAction implements Action {
    @SerializedName("type")
    public String type = "";
    @SerializedName("duration")
    public TimeUnit duration;
    @SerializedName("interpolator")
    public InterpolatorData interpolator = new InterpolatorData(InterpolatorType.InterpolatorTypeUndefined);
    /**
     * Set at run time by LogicalAction so that this step plays only its slice of a composite's
     * curve.
     */
    private Interpolator sharedInterpolator;

    @Override
    public String getType() {
        return type;
    }

    @Override
    public void setDuration(long value) {
        duration = new TimeUnit(value);
    }

    @Override
    public long getDuration() {
        return duration == null ? 0 : duration.getMillis();
    }

    @Override
    public Interpolator getInterpolator() {
        // A shared interpolator wins. Otherwise a new interpolator is built from the data on each
        // call.
        return sharedInterpolator != null ? sharedInterpolator : InterpolatorFactory.create(interpolator);
    }

    @Override
    public InterpolatorData getInterpolatorData() {
        return interpolator;
    }

    @Override
    public void setInterpolatorData(InterpolatorData interpolatorData) {
        this.interpolator = interpolatorData;
    }

    @Override
    public void setSharedInterpolator(Interpolator sharedInterpolator) {
        this.sharedInterpolator = sharedInterpolator;
    }

    @Override
    public Interpolator getSharedInterpolator() {
        return sharedInterpolator;
    }

    @Override
    public void perform(AnimationTarget animationTarget) {
        perform(animationTarget, () -> {});
    }
}
