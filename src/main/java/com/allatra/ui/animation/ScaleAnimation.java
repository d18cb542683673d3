/*
 * Animates a view's scaleX and scaleY from their current values to targets resolved by the
 * Builder, and sets the pivot on every frame. For each axis, the target is an absolute value, the
 * current scale plus a delta, or the current scale unchanged. Pivots default to the pivot
 * fractions stored in the view's PercentParams, and the constructor turns them into pixels using
 * the view's measured size.
 */
package com.allatra.ui.animation;

import android.view.View;
import android.view.animation.Transformation;

import com.allatra.ui.views.percent.PercentParams;

public class ScaleAnimation extends BaseAnimation {

    public static class Builder {
        private View view;
        private Float x;
        private Float y;
        private Float dx;
        private Float dy;
        private Float px;
        private Float py;

        public Builder(View view) {
            this.view = view;
        }

        public Builder setX(Float x) {
            this.x = x;
            return this;
        }

        public Builder setY(Float y) {
            this.y = y;
            return this;
        }

        public Builder setDeltaX(Float dx) {
            this.dx = dx;
            return this;
        }

        public Builder setDeltaY(Float dy) {
            this.dy = dy;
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
            PercentParams params = (PercentParams) view.getLayoutParams();
            float targetX, targetY;
            // An absolute x wins over dx; with neither set, targetX equals the current scale, so
            // that axis stays still. E.g. a scale of 1.0 with dx 0.5 gives 1.5.
            if (x != null) {
                targetX = x;
            } else if (dx != null) {
                targetX = view.getScaleX() + dx;
            } else {
                targetX = view.getScaleX();
            }
            if (y != null) {
                targetY = y;
            } else if (dy != null) {
                targetY = view.getScaleY() + dy;
            } else {
                targetY = view.getScaleY();
            }
            // Missing pivots fall back to the fractions in the view's percent params, which
            // requires the layout params to be PercentParams.
            if (px == null) {
                px = params.percent().pivot_x;
            }
            if (py == null) {
                py = params.percent().pivot_y;
            }
            return new ScaleAnimation(view, targetX, targetY, px, py);
        }
    }

    private final View view;
    private final float initialX;
    private final float initialY;
    private final float targetX;
    private final float targetY;
    private final float pivotX;
    private final float pivotY;
    private float deltaX;
    private float deltaY;

    public ScaleAnimation(View view, float targetX, float targetY, float pivotX, float pivotY) {
        this.view = view;
        this.targetX = targetX;
        this.targetY = targetY;
        // Start values are the view's scale at construction time, not at the time the animation
        // starts.
        this.initialX = view.getScaleX();
        this.initialY = view.getScaleY();
        // The pivot is given as a fraction of the measured size, e.g. 0.5 on a 200px wide view
        // gives 100px; a view that has not been measured yet gives 0.
        this.pivotX = pivotX * view.getMeasuredWidth();
        this.pivotY = pivotY * view.getMeasuredHeight();
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // deltaX and deltaY hold the absolute scale for this frame, not a difference: a start of
        // 1.0, a target of 2.0 and a time of 0.25 give 1.25.
        deltaX = initialX + (targetX - initialX) * interpolatedTime;
        deltaY = initialY + (targetY - initialY) * interpolatedTime;
        float sf = getScaleFactor();
        view.setScaleX(deltaX);
        view.setScaleY(deltaY);
        // The pivot pixels are multiplied by the value from getScaleFactor on each frame before
        // they are applied.
        view.setPivotX(pivotX * sf);
        view.setPivotY(pivotY * sf);
    }
}
