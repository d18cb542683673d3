/*
 * Turns percent-based layout settings into pixel sizes, margins and padding for each child whose
 * layout params implement PercentParams. The reCalculate methods get a base size, either from the
 * parent's measure specs or passed in directly, and hand it to calculateChildParams for every
 * child. calculateChildParams resolves each dimension against that base, applies the aspect ratio,
 * measures children whose size resolves negative, clamps to min and max, and writes the results
 * back into the child's params. Children with any other params type are skipped, and translation
 * is applied only after the child's next layout.
 */
package com.allatra.ui.views.percent;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.view.DimensionUnit;
import com.allatra.ui.views.view.OneTimeOnLayoutChangeListener;

public class PercentHelper {
    public PercentHelper() {
    }

    /**
     * Lets a container accept only params that carry percent data; any other LayoutParams type
     * gives false.
     */
    public boolean checkLayoutParams(ViewGroup.LayoutParams layoutParams) {
        return layoutParams instanceof PercentParams;
    }

    public void reCalculateAllChildren(ViewGroup parent, int widthSpec, int heightSpec) {
        // The base size comes from the parent's measure specs through UIUtils, once for all
        // children.
        int width = UIUtils.getContentW(parent, widthSpec);
        int height = UIUtils.getContentH(parent, heightSpec);

        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            calculateChildParams(width, height, view);
        }
    }

    /**
     * Same loop as reCalculateAllChildren, but with a base size the caller already knows.
     */
    public void reCalculateAllChildrenWithSize(ViewGroup parent, int width, int height) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View view = parent.getChildAt(i);
            calculateChildParams(width, height, view);
        }
    }

    /**
     * Resolves one child's percent node into pixels and stores them in its params; width and
     * height are the base every parent-relative value is taken from.
     */
    public void calculateChildParams(int width, int height, View view) {
        if (!(view.getLayoutParams() instanceof PercentParams)) {
            return;
        }

        Context context = view.getContext();
        PercentParams params = (PercentParams) view.getLayoutParams();

        // Only when both sides are negative does the screen size replace them; if just one side is
        // negative, it is passed on as a negative base.
        if (width < 0 && height < 0) {
            Point size = UIUtils.getActualScreenSize(view.getContext());

            width = size.x;
            height = size.y;
        }

        float widthDp = params.percent().percent_width.getSizeInPixel(context, width);
        float heightDp = params.percent().percent_height.getSizeInPixel(context, height);

        float minWidth = params.percent().min_width.getSizeInPixel(context, width);
        float minHeight = params.percent().min_height.getSizeInPixel(context, height);
        float maxWidth = params.percent().max_width.getSizeInPixel(context, width);
        float maxHeight = params.percent().max_height.getSizeInPixel(context, height);

        float margin_left = params.percent().margin_left.getSizeInPixel(context, width);
        float margin_top = params.percent().margin_top.getSizeInPixel(context, height);
        float margin_right = params.percent().margin_right.getSizeInPixel(context, width);
        float margin_bottom = params.percent().margin_bottom.getSizeInPixel(context, height);

        // Padding uses the child's own resolved width and height as its base, taken before the
        // aspect step, while margins and translation use the parent's size.
        int padding_left = (int) params.percent().padding_left.getSizeInPixel(context, widthDp);
        int padding_top = (int) params.percent().padding_top.getSizeInPixel(context, heightDp);
        int padding_right = (int) params.percent().padding_right.getSizeInPixel(context, widthDp);
        int padding_bottom = (int) params.percent().padding_bottom.getSizeInPixel(context, heightDp);

        float translate_x = params.percent().translate_x.getSizeInPixel(context, width);
        float translate_y = params.percent().translate_y.getSizeInPixel(context, height);

        // A positive ratio is width over height. A side whose type is "byAspect" is derived from
        // the other side; otherwise the box shrinks to fit. Example: 400x400 with ratio 2 gives
        // 400/400 = 1 < 2, so the height becomes 400/2 = 200.
        if (params.percent().aspect_ratio > 0) {
            float ratio = params.percent().aspect_ratio;
            if (params.percent().percent_width.type.equals("byAspect")) {
                widthDp = heightDp * ratio;
            } else if (params.percent().percent_height.type.equals("byAspect")) {
                heightDp = widthDp / ratio;
            } else {
                if ((widthDp / heightDp) < ratio) {
                    float tmp = widthDp / ratio;
                    // aspect_ratio_y is resolved against the height freed by shrinking (200 in the
                    // example above), and the same amount is added to both the top and bottom
                    // margins.
                    if (params.percent().aspect_ratio_y != null) {
                        float delta = heightDp - tmp;
                        margin_top += params.percent().aspect_ratio_y.getSizeInPixel(context, delta);
                        margin_bottom += params.percent().aspect_ratio_y.getSizeInPixel(context, delta);
                    }
                    heightDp = tmp;
                } else {
                    float tmp = heightDp * ratio;
                    // This is the mirror case: the width shrinks to height times ratio, and
                    // aspect_ratio_x, resolved against the freed width, is added to both the left
                    // and right margins.
                    if (params.percent().aspect_ratio_x != null) {
                        float delta = widthDp - tmp;
                        margin_left += params.percent().aspect_ratio_x.getSizeInPixel(context, delta);
                        margin_right += params.percent().aspect_ratio_x.getSizeInPixel(context, delta);
                    }
                    widthDp = tmp;
                }
            }
        }

        view.setPadding(
                padding_left,
                padding_top,
                padding_right,
                padding_bottom
        );

        // A negative side is measured AT_MOST the smaller of its max and the parent size; the
        // other side, if positive, is passed EXACTLY.
        if (widthDp < 0 || heightDp < 0) {
            float mW = widthDp > 0 ? widthDp : Math.min(maxWidth, width);
            float mH = heightDp > 0 ? heightDp : Math.min(maxHeight, height);

            view.measure(
                    View.MeasureSpec.makeMeasureSpec((int) mW, widthDp < 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec((int) mH, heightDp < 0 ? View.MeasureSpec.AT_MOST : View.MeasureSpec.EXACTLY));
        }

        // Each side is clamped to min..max, and min wins on conflict; a negative side uses the
        // measured size instead. Example: widthDp 50, min 80, max 300 gives 80.
        float finalWidth = widthDp >= 0
                ? Math.max(minWidth, Math.min(widthDp, maxWidth))
                : Math.max(minWidth, Math.min(view.getMeasuredWidth(), maxWidth));

        float finalHeight = heightDp >= 0
                ? Math.max(minHeight, Math.min(heightDp, maxHeight))
                : Math.max(minHeight, Math.min(view.getMeasuredHeight(), maxHeight));

        // Centering gravities drop the margins on the centered axis. The checks use exact
        // equality, so combined flags such as CENTER_HORIZONTAL|TOP keep their margins.
        if (params.percent().gravity == Gravity.CENTER_HORIZONTAL) {
            margin_left = 0;
            margin_right = 0;
        }

        if (params.percent().gravity == Gravity.CENTER_VERTICAL) {
            margin_top = 0;
            margin_bottom = 0;
        }

        if (params.percent().gravity == Gravity.CENTER) {
            margin_left = 0;
            margin_top = 0;
            margin_right = 0;
            margin_bottom = 0;
        }

        UIUtils.updatePivots(view, finalWidth, finalHeight);

        // Each float is truncated to int when stored.
        params.setWidth((int) finalWidth);
        params.setHeight((int) finalHeight);
        params.setLeft((int) margin_left);
        params.setTop((int) margin_top);
        params.setRight((int) margin_right);
        params.setBottom((int) margin_bottom);

        // Setting the params again makes the view pick up the changed size and margins.
        view.setLayoutParams((ViewGroup.LayoutParams) params);
        view.setMinimumWidth((int) minWidth);
        view.setMinimumHeight((int) minHeight);

        // The translation waits for the next layout change instead of being set now; each call
        // adds a new listener.
        view.addOnLayoutChangeListener(new OneTimeOnLayoutChangeListener(() -> {
            view.setTranslationX(translate_x);
            view.setTranslationY(translate_y);
        }));

    }
}
