/*
 * Moves a view by animating its translation, then commits the move into the percent margins of its
 * PercentParams so the view keeps its place afterwards. The Builder converts the current margins
 * and translation to pixels against the parent's content size and resolves a pixel translation
 * target for each axis. It also builds the final margin units separately. Each frame sets only
 * translationX and translationY; on end or cancel, finishAnimation writes the margins, zeroes the
 * stored translation and recalculates the child's layout. Cancel first scales the margin targets
 * back by the last interpolated time reached.
 */
package com.allatra.ui.animation;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.percent.PercentLayout;
import com.allatra.ui.views.percent.PercentParams;
import com.allatra.ui.views.view.DimensionUnit;

public class TranslationAnimation extends BaseAnimation implements CancellableAnimation {
    /**
     * Shared message for the unit-type checks made when by offsets are added to margins.
     */
    private static final String ERRMSG = "Can't play animation with different initial and target types! %s not equal %s.";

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

        public TranslationAnimation build() {
            PercentParams params = (PercentParams) view.getLayoutParams();
            View parent = (View) view.getParent();
            Context context = view.getContext();
            // Percent-based units are converted to pixels against the parent's content width for
            // the horizontal axis and its content height for the vertical axis.
            float parentW = UIUtils.getContentW(parent);
            float parentH = UIUtils.getContentH(parent);
            float initialTransX = params.percent().translate_x.getSizeInPixel(context, parentW);
            float initialTransY = params.percent().translate_y.getSizeInPixel(context, parentH);
            float initialMarginLeft = params.percent().margin_left.getSizeInPixel(context, parentW);
            float initialMarginRight = params.percent().margin_right.getSizeInPixel(context, parentW);
            float initialMarginTop = params.percent().margin_top.getSizeInPixel(context, parentH);
            float initialMarginBottom = params.percent().margin_bottom.getSizeInPixel(context, parentH);
            // Net horizontal offset from the margins, where the right margin counts negatively,
            // e.g. left 10px and right 4px give 6px.
            float initialX = initialMarginLeft - initialMarginRight;
            float initialY = initialMarginTop - initialMarginBottom;
            float targetTransX, targetTransY;
            // The priority is toX, byX, toR, byR, and with none set the translation target is 0.
            // Example for toX: a left margin of 10px, a right margin of 0 and toX 50px give a
            // target translation of 40px, so the view ends where a 50px left margin places it.
            if (toX != null) {
                targetTransX = toX.getSizeInPixel(context, parentW) - initialX;
            } else {
                if (byX != null) {
                    // A relative move keeps any translation already present and adds the offset to
                    // it.
                    targetTransX = initialTransX + byX.getSizeInPixel(context, parentW);
                } else {
                    if (toR != null) {
                        // Moving to a right margin shifts the view left: with both margins at 0
                        // and toR 30px, the target is -30px.
                        targetTransX = -initialX - toR.getSizeInPixel(context, parentW);
                    } else {
                        if (byR != null) {
                            targetTransX = initialTransX - byR.getSizeInPixel(context, parentW);
                        } else {
                            targetTransX = 0;
                        }
                    }
                }
            }
            if (toY != null) {
                targetTransY = toY.getSizeInPixel(context, parentH) - initialY;
            } else {
                if (byY != null) {
                    targetTransY = initialTransY + byY.getSizeInPixel(context, parentH);
                } else {
                    if (toB != null) {
                        targetTransY = -initialY - toB.getSizeInPixel(context, parentH);
                    } else {
                        if (byB != null) {
                            targetTransY = initialTransY - byB.getSizeInPixel(context, parentH);
                        } else {
                            targetTransY = 0;
                        }
                    }
                }
            }
            // This runs after the translation targets because those depend on whether toX and the
            // others were null; from here on, each to value is replaced with the final margin
            // unit.
            if (toX == null) {
                // A copy of the current left margin, so the params' own unit is not changed; byX
                // is added in its own units after a type check, e.g. 10 plus 20 gives 30.
                toX = new DimensionUnit(params.percent().margin_left);
                if (byX != null) {
                    Assertions.assertEquals(toX.type, byX.type, ERRMSG);
                    toX.size += byX.size;
                }
            }
            if (toR == null) {
                toR = new DimensionUnit(params.percent().margin_right);
                if (byR != null) {
                    Assertions.assertEquals(toR.type, byR.type, ERRMSG);
                    toR.size += byR.size;
                }
            }
            if (toY == null) {
                toY = new DimensionUnit(params.percent().margin_top);
                if (byY != null) {
                    Assertions.assertEquals(toY.type, byY.type, ERRMSG);
                    toY.size += byY.size;
                }
            }
            if (toB == null) {
                toB = new DimensionUnit(params.percent().margin_bottom);
                if (byB != null) {
                    Assertions.assertEquals(toB.type, byB.type, ERRMSG);
                    toB.size += byB.size;
                }
            }
            // The final margins are passed as left, top, right, bottom, in the constructor's
            // parameter order.
            return new TranslationAnimation(view,
                    initialTransX, initialTransY, targetTransX, targetTransY, toX, toY, toR, toB);
        }
    }

    private final View view;
    private final float initialX;
    private final float initialY;
    private final float targetX;
    private final float targetY;
    private final DimensionUnit targetL;
    private final DimensionUnit targetR;
    private final DimensionUnit targetT;
    private final DimensionUnit targetB;
    private float deltaX;
    private float deltaY;
    private float lastTransformation;

    public TranslationAnimation(View view, float initialTransX, float initialTransY, float targetTransX, float targetTransY,
                                DimensionUnit left, DimensionUnit top, DimensionUnit right, DimensionUnit bottom) {
        this.view = view;
        this.initialX = initialTransX;
        this.initialY = initialTransY;
        this.targetX = targetTransX;
        this.targetY = targetTransY;
        // Copies let onAnimationCancel rewrite the sizes without touching the units held by the
        // builder.
        this.targetL = new DimensionUnit(left);
        this.targetT = new DimensionUnit(top);
        this.targetR = new DimensionUnit(right);
        this.targetB = new DimensionUnit(bottom);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // deltaX is the absolute translation for this frame, linear from the initial value to the
        // target.
        deltaX = initialX + (targetX - initialX) * interpolatedTime;
        deltaY = initialY + (targetY - initialY) * interpolatedTime;
        view.setTranslationX(deltaX);
        view.setTranslationY(deltaY);
        // Remembered so that a cancel can commit margins in proportion to how far the move got.
        lastTransformation = interpolatedTime;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        // Margins are committed before the superclass handler runs.
        finishAnimation();
        super.onAnimationEnd(animation);
    }

    @Override
    public void onAnimationCancel() {
        PercentParams params = (PercentParams) view.getLayoutParams();
        float initialL = params.percent().margin_left.size;
        float initialT = params.percent().margin_top.size;
        float initialR = params.percent().margin_right.size;
        float initialB = params.percent().margin_bottom.size;
        // Each margin is interpolated from its current size toward its target by the last time
        // reached: left 10, target 50 and time 0.5 give 30.
        float l = initialL + (targetL.size - initialL) * lastTransformation;
        float t = initialT + (targetT.size - initialT) * lastTransformation;
        float r = initialR + (targetR.size - initialR) * lastTransformation;
        float b = initialB + (targetB.size - initialB) * lastTransformation;
        targetL.size = l;
        targetT.size = t;
        targetR.size = r;
        targetB.size = b;
        finishAnimation();
    }

    private void finishAnimation() {
        PercentParams params = (PercentParams) view.getLayoutParams();
        params.percent().margin_left = targetL;
        params.percent().margin_top = targetT;
        params.percent().margin_right = targetR;
        params.percent().margin_bottom = targetB;
        // The stored translation is reset to zero because the move now lives in the margins.
        params.percent().translate_x = new DimensionUnit(0, "px");
        params.percent().translate_y = new DimensionUnit(0, "px");
        // A PercentLayout parent recalculates this child's params from its own measured size; any
        // other parent only gets a layout request.
        if (view.getParent() instanceof PercentLayout) {
            PercentLayout parent = ((PercentLayout) view.getParent());
            parent.getPercentParamsHelper().calculateChildParams(parent.getMeasuredWidth(), parent.getMeasuredHeight(), view);
        } else {
            view.requestLayout();
        }
    }

}
