/*
 * Animates a view's percent width and height from their current sizes to targets computed by the
 * Builder. Each frame writes the interpolated sizes into the view's PercentParams and requests
 * layout. The Builder checks that each target's unit type matches the current dimension, and the
 * final sizes remain in the params after the animation ends.
 */
package com.allatra.libui.animation;

import android.view.View;
import android.view.animation.Transformation;

import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.views.percent.PercentParams;
import com.allatra.libui.views.view.DimensionUnit;

public class ResizeAnimation extends BaseAnimation {

    /**
     * Per-frame offsets, recomputed on every frame from the initial sizes.
     */
    private float deltaW, deltaH;

    private final View view;
    private final PercentParams params;

    private final float initialW, initialH;
    private final float targetW, targetH;

    /**
     * Reached through the Builder. The initial sizes are read here, so any change made before
     * playback is overwritten by the first frame.
     */
    ResizeAnimation(View view, PercentParams params, float targetW, float targetH) {
        this.view = view;
        this.params = params;

        this.targetW = targetW;
        this.targetH = targetH;

        this.initialW = params.percent().percent_width.size;
        this.initialH = params.percent().percent_height.size;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Example: width 50 with targetW 80 gives deltaW 15 and a width of 65 at 0.5.
        deltaW = (targetW - initialW) * interpolatedTime;
        deltaH = (targetH - initialH) * interpolatedTime;

        params.percent().percent_width.size = initialW + deltaW;
        params.percent().percent_height.size = initialH + deltaH;

        // The sizes are changed in place, so layout must run again for them to take effect.
        view.requestLayout();
    }

    public static class Builder {
        private View view;

        private DimensionUnit toW, toH;
        private DimensionUnit byW, byH;

        public Builder(View target) {
            this.view = target;
        }

        public Builder toW(DimensionUnit unit) {
            this.toW = unit;
            return this;
        }

        public Builder toH(DimensionUnit unit) {
            this.toH = unit;
            return this;
        }

        public Builder byW(DimensionUnit unit) {
            this.byW = unit;
            return this;
        }

        public Builder byH(DimensionUnit unit) {
            this.byH = unit;
            return this;
        }

        /**
         * Requires PercentParams on the view, or the cast throws ClassCastException. Unset
         * dimensions keep their current size as the target.
         */
        public ResizeAnimation build() {
            PercentParams params = (PercentParams) view.getLayoutParams();
            float initialW, initialH, targetW, targetH;

            initialW = params.percent().percent_width.size;
            initialH = params.percent().percent_height.size;

            String typeW = params.percent().percent_width.type;
            String typeH = params.percent().percent_height.type;

            // Determine target values.
            targetW = initialW;
            targetH = initialH;

            // A to value takes precedence over a by value. Example: percent_width 50 with byW 10
            // gives 60, while toW 30 gives 30 even if byW is set.
            if (toW != null) {
                Assertions.assertEquals(toW.type, typeW, "Can't play animation with different initial and target types! %s not equal %s.", toW.type, typeW);
                targetW = toW.size;
            } else if (byW != null) {
                Assertions.assertEquals(byW.type, typeW, "Can't play animation with different initial and target types! %s not equal %s.", byW.type, typeW);
                targetW += byW.size;
            }
            if (toH != null) {
                Assertions.assertEquals(toH.type, typeH, "Can't play animation with different initial and target types! %s not equal %s.", toH.type, typeH);
                targetH = toH.size;
            } else if (byH != null) {
                Assertions.assertEquals(byH.type, typeH, "Can't play animation with different initial and target types! %s not equal %s.", byH.type, typeH);
                targetH += byH.size;
            }

            // Build animation
            return new ResizeAnimation(view, params, targetW, targetH);
        }
    }
}
