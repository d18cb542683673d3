/*
 * Animates a view's four percent-layout margins from their current sizes to targets resolved by
 * Builder, writing them on each frame and requesting a new layout. Builder reads the starting
 * margins and their unit types. For each side it takes an absolute 'to' or a relative 'by' value
 * and asserts that the units match, then constructs the animation. The animation rereads the
 * starting sizes and interpolates every side linearly.
 */
package com.allatra.ui.animation;

import android.view.View;
import android.view.animation.Transformation;

import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.views.percent.PercentParams;
import com.allatra.ui.views.view.DimensionUnit;

public class MoveAnimation extends BaseAnimation {
    private final View view;
    /**
     * The view's own layout params object; margins are written through its percent() on every
     * frame.
     */
    private final PercentParams params;
    private final float initialX;
    private final float initialY;
    private final float initialR;
    private final float initialB;

    private final float targetX;
    private final float targetY;
    private final float targetR;
    private final float targetB;

    /**
     * Stored as fields but only read within the frame that computes them.
     */
    private float deltaX;
    private float deltaY;
    private float deltaR;
    private float deltaB;

    /**
     * Package-private, so code outside the package goes through Builder. Starting sizes are read
     * at construction, not at start, so a margin changed in between jumps back on the first frame.
     */
    MoveAnimation(View view, PercentParams params, float toX, float toY, float toR, float toB) {
        super();

        this.view = view;
        this.params = params;

        this.targetX = toX;
        this.targetY = toY;
        this.targetR = toR;
        this.targetB = toB;

        this.initialX = params.percent().margin_left.size;
        this.initialY = params.percent().margin_top.size;
        this.initialR = params.percent().margin_right.size;
        this.initialB = params.percent().margin_bottom.size;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // Each side is linear; for example, margin_left from 10 to 15 at t 0.4 gives 10 + 5 * 0.4
        // = 12.
        deltaX = (targetX - initialX) * interpolatedTime;
        deltaY = (targetY - initialY) * interpolatedTime;
        deltaR = (targetR - initialR) * interpolatedTime;
        deltaB = (targetB - initialB) * interpolatedTime;

        params.percent().margin_left.size = initialX + deltaX;
        params.percent().margin_top.size = initialY + deltaY;
        params.percent().margin_right.size = initialR + deltaR;
        params.percent().margin_bottom.size = initialB + deltaB;

        // Margins take effect only through layout, so a new layout pass is requested every frame.
        view.requestLayout();
    }

    /**
     * Collects optional 'to' and 'by' values for each side; a side left unset keeps its current
     * margin.
     */
    public static class Builder {
        private View view;

        private DimensionUnit toX;
        private DimensionUnit toY;
        private DimensionUnit toR;
        private DimensionUnit toB;

        private DimensionUnit byX;
        private DimensionUnit byY;
        private DimensionUnit byR;
        private DimensionUnit byB;

        public Builder(View view) {
            this.view = view;
        }

        public Builder toX(DimensionUnit toX) {
            this.toX = toX;
            return this;
        }

        public Builder toY(DimensionUnit toY) {
            this.toY = toY;
            return this;
        }

        public Builder toB(DimensionUnit toB) {
            this.toB = toB;
            return this;
        }

        public Builder toR(DimensionUnit toR) {
            this.toR = toR;
            return this;
        }

        public Builder byX(DimensionUnit byX) {
            this.byX = byX;
            return this;
        }

        public Builder byY(DimensionUnit byY) {
            this.byY = byY;
            return this;
        }

        public Builder byR(DimensionUnit byR) {
            this.byR = byR;
            return this;
        }

        public Builder byB(DimensionUnit byB) {
            this.byB = byB;
            return this;
        }

        public MoveAnimation build() {
            // Requires PercentParams layout params, or the cast throws ClassCastException.
            PercentParams params = (PercentParams) view.getLayoutParams();

            float initialX = params.percent().margin_left.size;
            float initialY = params.percent().margin_top.size;
            float initialR = params.percent().margin_right.size;
            float initialB = params.percent().margin_bottom.size;

            // The unit types are kept so each requested value can be checked against the unit of
            // the margin it changes.
            String initialXType = params.percent().margin_left.type;
            String initialYType = params.percent().margin_top.type;
            String initialRType = params.percent().margin_right.type;
            String initialBType = params.percent().margin_bottom.type;

            // A side with neither to nor by keeps its current size, so its change is zero.
            float targetX = initialX;
            float targetY = initialY;
            float targetR = initialR;
            float targetB = initialB;

            // to wins over by when both are set. With margin 10, toX 20 and byX 5 give a target of
            // 20, while byX 5 alone gives 15.
            if (toX != null) {
                // assertEquals receives both types and a message naming them; what happens on a
                // mismatch depends on Assertions.
                Assertions.assertEquals(toX.type, initialXType, "Can't play animation with different initial and target types! %s not equal %s.", toX.type, initialXType);
                targetX = toX.size;
            } else if (byX != null) {
                Assertions.assertEquals(byX.type, initialXType, "Can't play animation with different initial and target types! %s not equal %s.", byX.type, initialXType);
                targetX += byX.size;
            }


            if (toY != null) {
                Assertions.assertEquals(toY.type, initialYType, "Can't play animation with different initial and target types! %s not equal %s.", toY.type, initialYType);
                targetY = toY.size;
            } else if (byY != null) {
                Assertions.assertEquals(byY.type, initialYType, "Can't play animation with different initial and target types! %s not equal %s.", byY.type, initialYType);
                targetY += byY.size;
            }

            if (toR != null) {
                Assertions.assertEquals(toR.type, initialRType, "Can't play animation with different initial and target types! %s not equal %s.", toR.type, initialRType);
                targetR = toR.size;
            } else if (byR != null) {
                Assertions.assertEquals(byR.type, initialRType, "Can't play animation with different initial and target types! %s not equal %s.", byR.type, initialRType);
                targetR += byR.size;
            }

            if (toB != null) {
                Assertions.assertEquals(toB.type, initialBType, "Can't play animation with different initial and target types! %s not equal %s.", toB.type, initialBType);
                targetB = toB.size;
            } else if (byB != null) {
                Assertions.assertEquals(byB.type, initialBType, "Can't play animation with different initial and target types! %s not equal %s.", byB.type, initialBType);
                targetB += byB.size;
            }

            // Only the resolved sizes are passed on; each margin keeps its own unit type.
            return new MoveAnimation(view, params, targetX, targetY, targetR, targetB);
        }
    }
}
