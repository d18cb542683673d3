/*
 * Animates a view's four percent margins from their current sizes toward targets computed by the
 * Builder, which checks that each target uses the same unit type as its margin. Each frame writes
 * the interpolated sizes straight into the view's PercentParams and requests layout, so the final
 * values stay in the params after the animation ends. The view must already have PercentParams,
 * because both build and the constructor read them.
 */
package com.allatra.libui.animation;

import android.view.View;
import android.view.animation.Transformation;

import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.views.percent.PercentParams;
import com.allatra.libui.views.view.DimensionUnit;

public class MoveAnimation extends BaseAnimation {

    /**
     * Per-frame offsets from the initial margins. They are recomputed on every frame and read
     * nowhere else.
     */
    private float deltaX, deltaY, deltaR, deltaB;

    private final View view;
    private final PercentParams params;

    /**
     * Captured when the animation is constructed. If the margins change before playback, the first
     * frame snaps them back to these values.
     */
    private final float initialX, initialY, initialR, initialB;
    private final float targetX, targetY, targetR, targetB;

    /**
     * Package-private, so instances come from the Builder, which resolves the targets. The
     * constructor reads the initial margins again from the same params object.
     */
    MoveAnimation(View view, PercentParams params, float targetX, float targetY, float targetR, float targetB) {
        this.view = view;
        this.params = params;

        this.targetX = targetX;
        this.targetY = targetY;
        this.targetR = targetR;
        this.targetB = targetB;

        this.initialX = params.percent().margin_left.size;
        this.initialY = params.percent().margin_top.size;
        this.initialR = params.percent().margin_right.size;
        this.initialB = params.percent().margin_bottom.size;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // Linear in interpolatedTime: margin_left 10 with targetX 40 gives deltaX 15 and a size of
        // 25 at 0.5.
        deltaX = (targetX - initialX) * interpolatedTime;
        deltaY = (targetY - initialY) * interpolatedTime;
        deltaR = (targetR - initialR) * interpolatedTime;
        deltaB = (targetB - initialB) * interpolatedTime;

        // Edges with neither a to nor a by value have a target equal to their initial value, so
        // their size is rewritten unchanged.
        params.percent().margin_left.size = initialX + deltaX;
        params.percent().margin_top.size = initialY + deltaY;
        params.percent().margin_right.size = initialR + deltaR;
        params.percent().margin_bottom.size = initialB + deltaB;

        // The margins are changed in place, so a new layout pass is needed for the view to take
        // its new position.
        view.requestLayout();
    }

    /**
     * Collects, for each edge, either an absolute target or a relative offset. Edges left unset
     * keep their current margin.
     */
    public static class Builder {
        private View view;

        private DimensionUnit toX, toY, toR, toB;
        private DimensionUnit byX, byY, byR, byB;

        public Builder(View target) {
            this.view = target;
        }

        public Builder toX(DimensionUnit unit) {
            this.toX = unit;
            return this;
        }

        public Builder toY(DimensionUnit unit) {
            this.toY = unit;
            return this;
        }

        public Builder toB(DimensionUnit unit) {
            this.toB = unit;
            return this;
        }

        public Builder toR(DimensionUnit unit) {
            this.toR = unit;
            return this;
        }

        public Builder byX(DimensionUnit unit) {
            this.byX = unit;
            return this;
        }

        public Builder byY(DimensionUnit unit) {
            this.byY = unit;
            return this;
        }

        public Builder byR(DimensionUnit unit) {
            this.byR = unit;
            return this;
        }

        public Builder byB(DimensionUnit unit) {
            this.byB = unit;
            return this;
        }

        /**
         * The layout params must be PercentParams, or the cast throws ClassCastException.
         */
        public MoveAnimation build() {
            PercentParams params = (PercentParams) view.getLayoutParams();
            float initialX, initialY, initialR, initialB;
            float targetX, targetY, targetR, targetB;

            initialX = params.percent().margin_left.size;
            initialY = params.percent().margin_top.size;
            initialR = params.percent().margin_right.size;
            initialB = params.percent().margin_bottom.size;

            // Unit types of the current margins. Each to or by value is compared against the type
            // of its own edge.
            String typeX = params.percent().margin_left.type;
            String typeY = params.percent().margin_top.type;
            String typeR = params.percent().margin_right.type;
            String typeB = params.percent().margin_bottom.type;

            // Determine target values.
            targetX = initialX;
            targetY = initialY;
            targetR = initialR;
            targetB = initialB;

            // For each edge, a to value takes precedence over a by value, and either is checked
            // with Assertions.assertEquals against the margin's type. Example: with margin_left
            // 10, byX 5 gives targetX 15, while toX 40 gives 40 regardless of byX.
            if (toX != null) {
                Assertions.assertEquals(toX.type, typeX, "Can't play animation with different initial and target types! %s not equal %s.", toX.type, typeX);
                targetX = toX.size;
            } else if (byX != null) {
                Assertions.assertEquals(byX.type, typeX, "Can't play animation with different initial and target types! %s not equal %s.", byX.type, typeX);
                targetX += byX.size;
            }
            if (toY != null) {
                Assertions.assertEquals(toY.type, typeY, "Can't play animation with different initial and target types! %s not equal %s.", toY.type, typeY);
                targetY = toY.size;
            } else if (byY != null) {
                Assertions.assertEquals(byY.type, typeY, "Can't play animation with different initial and target types! %s not equal %s.", byY.type, typeY);
                targetY += byY.size;
            }
            if (toR != null) {
                Assertions.assertEquals(toR.type, typeR, "Can't play animation with different initial and target types! %s not equal %s.", toR.type, typeR);
                targetR = toR.size;
            } else if (byR != null) {
                Assertions.assertEquals(byR.type, typeR, "Can't play animation with different initial and target types! %s not equal %s.", byR.type, typeR);
                targetR += byR.size;
            }
            if (toB != null) {
                Assertions.assertEquals(toB.type, typeB, "Can't play animation with different initial and target types! %s not equal %s.", toB.type, typeB);
                targetB = toB.size;
            } else if (byB != null) {
                Assertions.assertEquals(byB.type, typeB, "Can't play animation with different initial and target types! %s not equal %s.", byB.type, typeB);
                targetB += byB.size;
            }

            // Build animation
            return new MoveAnimation(view, params, targetX, targetY, targetR, targetB);
        }
    }
}
