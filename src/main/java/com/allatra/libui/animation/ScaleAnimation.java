/*
 * Animates a view's scaleX and scaleY in a straight line from the scale it had when the animation
 * was built to a target scale. On every frame it also resets the pivot, scaled by the base class's
 * getScaleFactor(). The Builder works out each target from an absolute scale, from a delta added
 * to the current scale, or leaves it unchanged. When no pivot fraction is given, it takes one from
 * the view's PercentParams and turns the fraction into pixels using the view's measured size.
 */
package com.allatra.libui.animation;

import android.view.View;
import android.view.animation.Transformation;

import com.allatra.libui.views.percent.PercentParams;

public class ScaleAnimation extends BaseAnimation {
    private final View view;
    private final float targetW;
    private final float targetH;
    private final float pivotX;
    private final float pivotY;
    private final float initialW;
    private final float initialH;

    private float deltaW;
    private float deltaH;

    public ScaleAnimation(
            View view,
            float w,
            float h,
            float px,
            float py
    ) {
        this.view = view;

        this.targetW = w;
        this.targetH = h;

        // The start scale is captured here, at build time, not when the animation starts, so a
        // scale change made in between is undone by the first frame.
        this.initialW = view.getScaleX();
        this.initialH = view.getScaleY();

        // The pivot is a fraction of the measured size: px 0.5 on a 200 px wide view gives 100. A
        // view that has not been measured yet has size 0, so the pivot becomes 0.
        this.pivotX = px * view.getMeasuredWidth();
        this.pivotY = py * view.getMeasuredHeight();
    }

    @Override
    protected void applyTransformation(
            float interpolatedTime,
            Transformation t
    ) {
        // Linear interpolation: initial 1, target 2 at time 0.25 gives 1.25.
        deltaW = initialW + (targetW - initialW) * interpolatedTime;
        deltaH = initialH + (targetH - initialH) * interpolatedTime;

        float step = getScaleFactor();

        view.setScaleX(deltaW);
        view.setScaleY(deltaH);
        view.setPivotX(pivotX * step);
        view.setPivotY(pivotY * step);
    }

    public static class Builder {
        private View view;
        private Float w;
        private Float h;
        private Float dw;
        private Float dh;
        private Float px;
        private Float py;

        public Builder(View view) {
            this.view = view;
        }

        public Builder setW(Float w) {
            this.w = w;
            return this;
        }

        public Builder setH(Float h) {
            this.h = h;
            return this;
        }

        public Builder setDeltaW(Float dw) {
            this.dw = dw;
            return this;
        }

        public Builder setDeltaH(Float dh) {
            this.dh = dh;
            return this;
        }

        public Builder setPx(Float px) {
            this.px = px;
            return this;
        }

        public Builder setPy(Float py) {
            this.py = py;
            return this;
        }

        public ScaleAnimation build() {
            // The view's layout params must be PercentParams or this cast throws, even when both
            // pivots are supplied.
            PercentParams params = (PercentParams) view.getLayoutParams();

            // An absolute value wins over a delta, and neither keeps the current scale. For
            // example, scaleX 1.2 with dw 0.3 and no w gives 1.5.
            float targetW = w != null ? w : dw != null ? view.getScaleX() + dw : view.getScaleX();
            float targetH = h != null ? h : dh != null ? view.getScaleY() + dh : view.getScaleY();
            // A missing pivot is written back into the builder field, so a later build() reuses
            // the value read here.
            if (px == null) {
                px = params.percent().pivot_x;
            }
            if (py == null) {
                py = params.percent().pivot_y;
            }

            return new ScaleAnimation(view, targetW, targetH, px, py);
        }
    }
}
