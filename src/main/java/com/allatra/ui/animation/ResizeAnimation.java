/*
 * Animates a view's percent-layout width and height by rewriting the size values in its
 * PercentParams on every frame and then requesting a new layout. The Builder reads the current
 * size and unit type of each axis from the view's layout params. It resolves an absolute (to) or
 * relative (by) target in those same units and passes the numbers to the constructor. Only the
 * numeric sizes are interpolated, linearly, so the unit type of each axis never changes during the
 * animation.
 */
package com.allatra.ui.animation;

import android.view.View;
import android.view.animation.Transformation;

import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.views.percent.PercentParams;
import com.allatra.ui.views.view.DimensionUnit;

/**
 * An animation that controls the resize of an object.
 *
 */
public class ResizeAnimation extends BaseAnimation {

    /**
     * Set the target width and height of this animation.
     */
    public static class Builder {
        private View view;
        /**
         * Absolute targets: when set, each one takes priority and the matching by value is
         * ignored.
         */
        private DimensionUnit toW;
        private DimensionUnit toH;
        /**
         * Offsets added to the current size, used only when the matching to value is null.
         */
        private DimensionUnit byW;
        private DimensionUnit byH;

        public Builder(View view) {
            this.view = view;
        }

        public Builder toW(DimensionUnit toW) {
            this.toW = toW;
            return this;
        }

        public Builder toH(DimensionUnit toH) {
            this.toH = toH;
            return this;
        }

        public Builder byW(DimensionUnit byW) {
            this.byW = byW;
            return this;
        }

        public Builder byH(DimensionUnit byH) {
            this.byH = byH;
            return this;
        }

        public ResizeAnimation build() {
            // The cast requires the view's layout params to be PercentParams; the current size and
            // unit type of each axis are the starting point for resolving targets.
            PercentParams params = (PercentParams) view.getLayoutParams();
            float initialW = params.percent().percent_width.size;
            float initialH = params.percent().percent_height.size;
            String wType = params.percent().percent_width.type;
            String hType = params.percent().percent_height.type;
            float targetW, targetH;
            if (toW != null) {
                // The target must use the same unit type as the current width, because only the
                // numeric size is animated and the unit is kept.
                Assertions.assertEquals(toW.type, wType,
                        "Can't play animation with different initial and target types! %s not equal %s.", toW.type, wType);
                targetW = toW.size;
            } else {
                // Without toW the target starts from the current width, e.g. 40 plus a byW of 10
                // gives 50; with neither toW nor byW set, the width does not change.
                targetW = initialW;
                if (byW != null) {
                    Assertions.assertEquals(byW.type, wType,
                            "Can't play animation with different initial and target types! %s not equal %s.", byW.type, wType);
                    targetW += byW.size;
                }
            }
            if (toH != null) {
                Assertions.assertEquals(toH.type, hType,
                        "Can't play animation with different initial and target types! %s not equal %s.", toH.type, hType);
                targetH = toH.size;
            } else {
                targetH = initialH;
                if (byH != null) {
                    Assertions.assertEquals(byH.type, hType,
                            "Can't play animation with different initial and target types! %s not equal %s.", byH.type, hType);
                    targetH += byH.size;
                }
            }
            return new ResizeAnimation(view, params, targetW, targetH);
        }
    }

    private final View view;
    private final PercentParams params;
    private final float initialW;
    private final float initialH;
    private final float targetW;
    private final float targetH;
    private float deltaW;
    private float deltaH;

    /**
     * @param view the view that will get the resize effect.
     */
    ResizeAnimation(View view, PercentParams params, float targetW, float targetH) {
        this.view = view;
        this.params = params;
        this.targetW = targetW;
        this.targetH = targetH;
        // Start sizes are read again from the params, so the animation runs from whatever sizes
        // the params hold when it is constructed.
        initialW = params.percent().percent_width.size;
        initialH = params.percent().percent_height.size;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear step: with a start width of 40, a target of 50 and an interpolatedTime of 0.5,
        // the width becomes 45.
        deltaW = interpolatedTime * (targetW - initialW);
        deltaH = interpolatedTime * (targetH - initialH);
        params.percent().percent_width.size = initialW + deltaW;
        params.percent().percent_height.size = initialH + deltaH;
        // Changing the params alone does not resize the view; a layout pass is needed to apply the
        // new size.
        view.requestLayout();
    }

}
