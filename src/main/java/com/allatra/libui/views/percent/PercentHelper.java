/*
 * Computes percent-based layout for children. From a parent size it resolves each child's width,
 * height, margins, padding and translation through DimensionUnit, applies an optional aspect
 * ratio, and clamps to the min and max. It then writes the result into the child's PercentParams,
 * padding and minimum size. Containers call one of the two recalculate methods from their measure
 * pass, before measuring children, so the following measure sees the rewritten params.
 */
package com.allatra.libui.views.percent;

import android.content.Context;
import android.graphics.Point;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.view.OneTimeOnLayoutChangeListener;

public class PercentHelper {

    public boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof PercentParams;
    }

    public void reCalculateAllChildren(ViewGroup parent, int widthMeasureSpec,
            int heightMeasureSpec) {
        // The content size comes from UIUtils using the parent's measure specs, not the parent's
        // current size.
        int parentWidth = UIUtils.getContentW(parent, widthMeasureSpec);
        int parentHeight = UIUtils.getContentH(parent, heightMeasureSpec);
        int c = parent.getChildCount();
        for (int i = 0; i < c; i++) {
            View child = parent.getChildAt(i);
            calculateChildParams(parentWidth, parentHeight, child);
        }
    }

    /**
     * Same as above, but with a size the caller supplies instead of measure specs.
     */
    public void reCalculateAllChildrenWithSize(ViewGroup parent, int width, int height) {
        int c = parent.getChildCount();
        for (int i = 0; i < c; i++) {
            View child = parent.getChildAt(i);
            calculateChildParams(width, height, child);
        }
    }

    public void calculateChildParams(int w, int h, View child) {

        // Children with other param types are left untouched.
        if (!(child.getLayoutParams() instanceof PercentParams)) {
            return;
        }

        Context c = child.getContext();
        PercentParams params = (PercentParams) child.getLayoutParams();

        // The screen size replaces the parent size only when both sizes are negative; a single
        // negative side is passed on unchanged.
        if (w < 0 && h < 0) {
            Point p = UIUtils.getActualScreenSize(child.getContext());
            w = p.x;
            h = p.y;
        }

        float width = params.percent().percent_width.getSizeInPixel(c, w);
        float height = params.percent().percent_height.getSizeInPixel(c, h);
        float minWidth = params.percent().min_width.getSizeInPixel(c, w);
        float minHeight = params.percent().min_height.getSizeInPixel(c, h);
        float maxWidth = params.percent().max_width.getSizeInPixel(c, w);
        float maxHeight = params.percent().max_height.getSizeInPixel(c, h);

        float leftMargin = params.percent().margin_left.getSizeInPixel(c, w);
        float topMargin = params.percent().margin_top.getSizeInPixel(c, h);
        float rightMargin = params.percent().margin_right.getSizeInPixel(c, w);
        float bottomMargin = params.percent().margin_bottom.getSizeInPixel(c, h);

        // Padding is relative to the child's own resolved width and height, taken before the
        // aspect and clamp steps change them.
        int left = (int) params.percent().padding_left.getSizeInPixel(c, width);
        int top = (int) params.percent().padding_top.getSizeInPixel(c, height);
        int right = (int) params.percent().padding_right.getSizeInPixel(c, width);
        int bottom = (int) params.percent().padding_bottom.getSizeInPixel(c, height);

        float translateX = params.percent().translate_x.getSizeInPixel(c, w);
        float translateY = params.percent().translate_y.getSizeInPixel(c, h);

        // A ratio of zero or below, including the default -1, skips this step.
        if (params.percent().aspect_ratio > 0f) {
            float aspectRatio = params.percent().aspect_ratio;
            if (params.percent().percent_width.type.equals("byAspect")) {
                width = aspectRatio * height;
            } else if (params.percent().percent_height.type.equals("byAspect")) {
                height = width / aspectRatio;
            } else {
                // Fits the ratio inside the resolved box. For example, width 300, height 300 and
                // ratio 2 give 1 < 2, so the height becomes 150, and the resolved aspect_ratio_y
                // share of the spare 150 is added to both the top and bottom margins.
                if (width / height < aspectRatio) {
                    float newHeight = width / aspectRatio;
                    if (params.percent().aspect_ratio_y != null) {
                        topMargin += params.percent().aspect_ratio_y
                                .getSizeInPixel(c, height - newHeight);
                        bottomMargin += params.percent().aspect_ratio_y
                                .getSizeInPixel(c, height - newHeight);
                    }
                    height = newHeight;
                } else {
                    float newWidth = height * aspectRatio;
                    if (params.percent().aspect_ratio_x != null) {
                        leftMargin += params.percent().aspect_ratio_x
                                .getSizeInPixel(c, width - newWidth);
                        rightMargin += params.percent().aspect_ratio_x
                                .getSizeInPixel(c, width - newWidth);
                    }
                    width = newWidth;
                }
            }
        }

        // When a side resolved negative, the child is measured with AT_MOST limits: the resolved
        // size if positive, otherwise the maximum. Its measured size then stands in below.
        if (width < 0 || height < 0) {
            int widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    (int) (width > 0 ? width : maxWidth), View.MeasureSpec.AT_MOST);
            int heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(
                    (int) (height > 0 ? height : maxHeight), View.MeasureSpec.AT_MOST);
            child.measure(widthMeasureSpec, heightMeasureSpec);
        }

        float acceptedWidth;
        float acceptedHeight;
        if (width >= 0) {
            // Clamps into the min and max; Math.max is outermost, so the min wins when it exceeds
            // the max.
            acceptedWidth = Math.max(minWidth, Math.min(width, maxWidth));
        } else {
            acceptedWidth = Math.max(minWidth, Math.min(child.getMeasuredWidth(), maxWidth));
        }

        if (height >= 0) {
            acceptedHeight = Math.max(minHeight, Math.min(height, maxHeight));
        } else {
            acceptedHeight = Math.max(minHeight, Math.min(child.getMeasuredHeight(), maxHeight));
        }

        // These are exact equality checks, so combined gravities such as CENTER_HORIZONTAL | TOP
        // keep their margins.
        if (params.percent().gravity == Gravity.CENTER_HORIZONTAL) {
            leftMargin = 0;
            rightMargin = 0;
        }
        if (params.percent().gravity == Gravity.CENTER_VERTICAL) {
            topMargin = 0;
            bottomMargin = 0;
        }
        if (params.percent().gravity == Gravity.CENTER) {
            leftMargin = 0;
            topMargin = 0;
            rightMargin = 0;
            bottomMargin = 0;
        }

        UIUtils.updatePivots(child, acceptedWidth, acceptedHeight);

        // Values are truncated to int; whether margins are stored depends on the params class,
        // since some setters ignore them.
        params.setWidth((int) (acceptedWidth));
        params.setHeight((int) (acceptedHeight));
        params.setLeft((int) (leftMargin));
        params.setTop((int) (topMargin));
        params.setRight((int) (rightMargin));
        params.setBottom((int) (bottomMargin));

        child.setPadding(left, top, right, bottom);

        // Reassigning the params makes the child request a new layout.
        child.setLayoutParams((ViewGroup.LayoutParams) params);

        child.setMinimumWidth((int) minWidth);
        child.setMinimumHeight((int) minHeight);

        // Translation is applied from a layout-change callback after the child's next layout, not
        // at once; each call registers a new listener.
        child.addOnLayoutChangeListener(new OneTimeOnLayoutChangeListener(
                () -> {
                    child.setTranslationX(translateX);
                    child.setTranslationY(translateY);
                }));

    }

}
