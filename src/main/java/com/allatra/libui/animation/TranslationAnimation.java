/*
 * Moves a view by animating translationX and translationY in pixels between values the Builder
 * computes. When the animation ends or is cancelled, it writes the resulting position into the
 * view's PercentParams margins, zeroes the layout translation and recomputes the child's layout.
 * The Builder measures margins and translations in pixels against the parent's measured size. For
 * each axis it picks the target from an absolute position, a relative offset or the opposite edge,
 * and works out the margin values to write at the end. On cancel, each margin is placed at the
 * fraction of the move reached so far.
 */
package com.allatra.libui.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.views.percent.PercentLayout;
import com.allatra.libui.views.percent.PercentParams;
import com.allatra.libui.views.view.DimensionUnit;

public class TranslationAnimation extends BaseAnimation implements CancellableAnimation {
    /**
     * Used when a relative offset has a different unit type from the margin it is added to, since
     * sizes in different units cannot be summed.
     */
    private static final String ERRMSG = "Can't play animation with different initial and target types! %s not equal %s.";

    private final View view;
    private final float initialX;
    private final float initialY;
    private final float targetX;
    private final float targetY;
    private final DimensionUnit targetL;
    private final DimensionUnit targetT;
    private final DimensionUnit targetR;
    private final DimensionUnit targetB;
    /**
     * The last interpolated time seen, which onAnimationCancel uses to place the margins partway.
     */
    private float lastTransformation;

    private float deltaX;
    private float deltaY;

    public TranslationAnimation(
            View view,
            float initialX,
            float initialY,
            float targetX,
            float targetY,
            DimensionUnit l,
            DimensionUnit t,
            DimensionUnit r,
            DimensionUnit b
    ) {
        this.view = view;
        this.initialX = initialX;
        this.initialY = initialY;
        this.targetX = targetX;
        this.targetY = targetY;
        // New DimensionUnit objects are built here, so the size writes in onAnimationCancel act on
        // them and not on the objects passed in.
        this.targetL = new DimensionUnit(l);
        this.targetT = new DimensionUnit(t);
        this.targetR = new DimensionUnit(r);
        this.targetB = new DimensionUnit(b);
    }

    @Override
    protected void applyTransformation(
            float interpolatedTime,
            Transformation t
    ) {
        // Linear in pixels: initial 0, target 120 at time 0.5 gives 60.
        deltaX = initialX + (targetX - initialX) * interpolatedTime;
        deltaY = initialY + (targetY - initialY) * interpolatedTime;

        view.setTranslationX(deltaX);
        view.setTranslationY(deltaY);

        this.lastTransformation = interpolatedTime;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // The margins are committed before the base class is told the animation ended.
        finishAnimation();
        super.onAnimationEnd(animation);
    }

    @Override
    public void onAnimationCancel() {
        PercentParams params = (PercentParams) view.getLayoutParams();

        float l = params.percent().margin_left.size;
        float t = params.percent().margin_top.size;
        float r = params.percent().margin_right.size;
        float b = params.percent().margin_bottom.size;

        // Interpolates in the margin's own units: current 10, target 50 and last time 0.25 give
        // 20.
        targetL.size = l + (targetL.size - l) * lastTransformation;
        targetT.size = t + (targetT.size - t) * lastTransformation;
        targetR.size = r + (targetR.size - r) * lastTransformation;
        targetB.size = b + (targetB.size - b) * lastTransformation;

        finishAnimation();
    }

    private void finishAnimation() {
        PercentParams params = (PercentParams) view.getLayoutParams();

        params.percent().margin_left = targetL;
        params.percent().margin_top = targetT;
        params.percent().margin_right = targetR;
        params.percent().margin_bottom = targetB;

        // The layout translation is reset, so the move now lives only in the margins and is not
        // applied twice.
        params.percent().translate_x = new DimensionUnit(Integer.valueOf(0), "px");
        params.percent().translate_y = new DimensionUnit(Integer.valueOf(0), "px");

        // Inside a PercentLayout this child's params are recomputed at once from the parent's
        // measured size; otherwise a layout pass is requested.
        if (view.getParent() instanceof PercentLayout) {
            PercentLayout parent = (PercentLayout) view.getParent();
            parent.getPercentParamsHelper().calculateChildParams(parent.getMeasuredWidth(), parent.getMeasuredHeight(), view);
        } else {
            view.requestLayout();
        }
    }

    public static class Builder {
        private View view;

        /**
         * A to* field is an absolute position and a by* field is an offset relative to the current
         * state; null means not set.
         */
        private DimensionUnit toX;
        private DimensionUnit toY;
        private DimensionUnit toB;
        private DimensionUnit toR;
        private DimensionUnit byX;
        private DimensionUnit byY;
        private DimensionUnit byB;
        private DimensionUnit byR;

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

        public TranslationAnimation build() {
            // Needs PercentParams on the view and a measured parent View. The parent's size is the
            // base for converting percent units to pixels.
            PercentParams params = (PercentParams) view.getLayoutParams();

            View parent = (View) view.getParent();

            Context context = view.getContext();

            float pw = parent.getMeasuredWidth();
            float ph = parent.getMeasuredHeight();

            float initialX = params.percent().translate_x.getSizeInPixel(context, pw);
            float initialY = params.percent().translate_y.getSizeInPixel(context, ph);
            // The net horizontal offset of the margins: left 30 px and right 10 px give 20.
            float x = params.percent().margin_left.getSizeInPixel(context, pw) - params.percent().margin_right.getSizeInPixel(context, pw);
            float y = params.percent().margin_top.getSizeInPixel(context, ph) - params.percent().margin_bottom.getSizeInPixel(context, ph);

            // Priority is toX, then byX, then toR, then byR, and with none of them 0, which
            // animates the translation back to zero. toX gives the translation that puts the view
            // at that position: with x 20 and toX 100 the target is 80. byX is added to the
            // current translation.
            float targetX = toX != null
                    ? toX.getSizeInPixel(context, pw) - x
                    : byX != null
                    ? byX.getSizeInPixel(context, pw) + initialX
                    : toR != null
                    ? -x - toR.getSizeInPixel(context, pw)
                    : byR != null
                    ? -1 * byR.getSizeInPixel(context, pw) + initialX
                    : 0f
                    ;
            // Same order on the vertical axis, using top and bottom.
            float targetY = toY != null
                    ? toY.getSizeInPixel(context, ph) - y
                    : byY != null
                    ? byY.getSizeInPixel(context, ph) + initialY
                    : toB != null
                    ? -y - toB.getSizeInPixel(context, ph)
                    : byB != null
                    ? -1 * byB.getSizeInPixel(context, ph) + initialY
                    : 0f;

            // After these blocks all four margin targets are set. A missing absolute value starts
            // from the current margin, and the offset is added in the same unit: a left margin of
            // 10 plus byX 5 gives 15.
            if (toX == null) {
                toX = new DimensionUnit(params.percent().margin_left);
                if (byX != null) {
                    Assertions.assertEquals(toX.type, byX.type,
                            ERRMSG);
                    toX.size = toX.size + byX.size;
                }
            }

            if (toR == null) {
                toR = new DimensionUnit(params.percent().margin_right);
                if (byR != null) {
                    Assertions.assertEquals(toR.type, byR.type,
                            ERRMSG);
                    toR.size = toR.size + byR.size;
                }
            }

            if (toY == null) {
                toY = new DimensionUnit(params.percent().margin_top);
                if (byY != null) {
                    Assertions.assertEquals(toY.type, byY.type,
                            ERRMSG);
                    toY.size = toY.size + byY.size;
                }
            }

            if (toB == null) {
                toB = new DimensionUnit(params.percent().margin_bottom);
                if (byB != null) {
                    Assertions.assertEquals(toB.type, byB.type,
                            ERRMSG);
                    toB.size = toB.size + byB.size;
                }
            }

            // The constructor takes left, top, right and bottom, so toX is passed as the left
            // margin and toY as the top.
            return new TranslationAnimation(
                    view,
                    initialX,
                    initialY,
                    targetX,
                    targetY,
                    toX,
                    toY,
                    toR,
                    toB
            );
        }
    }
}
