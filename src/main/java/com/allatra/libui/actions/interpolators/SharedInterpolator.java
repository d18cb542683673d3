/*
 * Reuses one slice of an inner invertible curve as a full 0..1 curve. An input in 0..1 is
 * stretched onto offset..threshold, and the inner output is rescaled so that interpolatedOffset
 * reads as 0 and interpolatedThreshold as 1. inverse runs the same steps backwards and clamps the
 * result to 0..1.
 */
package com.allatra.libui.actions.interpolators;

public class SharedInterpolator implements InverseInterpolator {
    private final float offset;
    private final float threshold;

    private final float interpolatedOffset;
    private final float interpolatedThreshold;

    private final InverseInterpolator interpolator;

    public SharedInterpolator(InverseInterpolator interpolator, float offset, float threshold, float interpolatedOffset, float interpolatedThreshold) {
        this.interpolator = interpolator;

        this.offset = offset;
        this.threshold = threshold;

        this.interpolatedOffset = interpolatedOffset;
        this.interpolatedThreshold = interpolatedThreshold;
    }

    @Override
    public float getInterpolation(float input) {
        // With inner t², offset 0.5, threshold 1 and interpolated bounds 0.25 and 1, an input of
        // 0.5 gives factor 0.75, then 0.5625, then (0.5625 − 0.25)/0.75 ≈ 0.417; equal
        // interpolated bounds would divide by zero.
        final float delta = interpolatedThreshold - interpolatedOffset;
        final float adjustedFactor = offset + (threshold - offset) * input;
        final float adjustedValue = interpolator.getInterpolation(adjustedFactor);

        return (adjustedValue - interpolatedOffset) / delta;
    }

    @Override
    public float inverse(float value) {
        final float delta = threshold - offset;
        final float adjustedValue = interpolatedOffset + (interpolatedThreshold - interpolatedOffset) * value;
        final float adjustedFactor = interpolator.inverse(adjustedValue);

        // Clamping keeps the result in 0..1 when the inner inverse falls outside the slice; in the
        // example, 0.417 maps back to 0.5.
        return Math.min(Math.max((adjustedFactor - offset) / delta, 0f), 1f);
    }

    @Override
    public float getInterpolationMin() {
        return interpolatedOffset;
    }

    @Override
    public float getInterpolationMax() {
        return interpolatedThreshold;
    }
}
