/*
 * Rescales one slice of another inverse interpolator so the slice runs over 0 to 1. Input maps
 * into [offset, threshold], and output is normalised from [interpolatedOffset,
 * interpolatedThreshold]. Each pair's ends must differ, or the divisions produce infinity or NaN.
 */
package com.allatra.ui.actions.interpolators;

public class SharedInterpolator implements InverseInterpolator {
    private final float offset;
    private final float threshold;
    private final float interpolatedOffset;
    private final float interpolatedThreshold;
    private final InverseInterpolator interpolator;

    public SharedInterpolator(final InverseInterpolator interpolator, final float offset, final float threshold, final float interpolatedOffset, final float interpolatedThreshold) {
        super();
        this.interpolator = interpolator;
        this.offset = offset;
        this.threshold = threshold;
        this.interpolatedOffset = interpolatedOffset;
        this.interpolatedThreshold = interpolatedThreshold;
    }

    @Override
    public float getInterpolation(final float input) {
        // For example, with an accelerate curve of factor 1, offset 0.5, threshold 1,
        // interpolatedOffset 0.25 and interpolatedThreshold 1: input 0.5 gives value 0.75, which
        // maps to 0.5625 and normalises to 0.3125 / 0.75 ≈ 0.417.
        final float value = offset + input * (threshold - offset);
        return (interpolator.getInterpolation(value) - interpolatedOffset) / (interpolatedThreshold - interpolatedOffset);
    }

    @Override
    public float inverse(final float input) {
        final float value = interpolatedOffset + input * (interpolatedThreshold - interpolatedOffset);
        // Reverses the same mapping and clamps the result to 0..1, so the returned time never
        // leaves the slice.
        return Math.min(Math.max((interpolator.inverse(value) - offset) / (threshold - offset), 0), 1);
    }

    /**
     * Reports the slice bounds in the wrapped curve's output units, not the normalised range.
     */
    @Override
    public float getInterpolationMax() {
        return interpolatedThreshold;
    }

    @Override
    public float getInterpolationMin() {
        return interpolatedOffset;
    }
}
