/*
 * Draws a Bordered view's border and background from one Border and one background Shade. Each
 * change to either rebuilds the border geometry, builds a GradientDrawable from it and sets that
 * drawable as the view's background. The owning view must send its child drawing through
 * dispatchDraw, which clips the children to the inner rounded rectangle and then strokes the outer
 * path over them.
 */
package com.allatra.ui.views.border;

import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.view.Shade;

import rx.functions.Action1;

/**
 * A helper class containing the logic of drawing a View with border
 */
public class BorderHelper {

    private final Bordered view;
    private Border border;
    private Shade bgColor;

    public BorderHelper(Bordered view) {
        this.view = view;
    }

    /**
     * A border given while one exists merges only its non-null fields. Otherwise a copy is made
     * and defaultInit fills in width, radius and shouldClip, so path generation never meets them
     * null. Passing null over an existing border replaces it with a defaulted empty one.
     */
    public void setBorder(Border border) {
        if (this.border == null && border == null) return;

        if (this.border != null && border != null) {
            this.border.updateBorder(border);
        } else {
            this.border = new Border(border);
            this.border.defaultInit();
        }

        if (border != null) {
            updatePaths(view.getLayoutParams().width, view.getLayoutParams().height);
        }
    }

    public Border getBorder() {
        return border;
    }

    public void setBackgroundColor(Shade color) {
        this.bgColor = color;
        if (this.border == null) {
            UIUtils.setBackgroundColor((View) view, bgColor);
        } else {
            updatePaths(view.getLayoutParams().width, view.getLayoutParams().height);
        }
    }

    public Shade getBackgroundColor() {
        if (bgColor == null)
            //default background color is transparent
            return new Shade(0f, 255f, 255f, 255f);
        return bgColor;
    }

    public void updatePaths(int width, int height) {
        if (border == null) return;
        // MATCH_PARENT and WRAP_CONTENT layout sizes are negative, so no paths are built until
        // real pixel sizes arrive.
        if (width < 0 || height < 0) return;
        if (view.getLayerType() == View.LAYER_TYPE_NONE) {
            view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
        }
        border.generatePaths(width, height);
        Drawable drawable = border.generateDrawable(bgColor != null ? bgColor.getDec() : 0);
        UIUtils.setBackgroundDrawable((View) view, drawable);
        UIUtils.setBackgroundColor((View) view, new Shade(0));
    }

    public void dispatchDraw(Canvas canvas, Action1<Canvas> dispatchDrawWithCanvas) {
        if (border == null || !border.shouldClip) {
            dispatchDrawWithCanvas.call(canvas);
            return;
        }

        canvas.save();
        if (border.getClipPath() != null) {
            canvas.clipPath(border.getClipPath());
        }
        dispatchDrawWithCanvas.call(canvas);
        // Restoring before stroking keeps the outline from being cut by the inner clip.
        canvas.restore();

        if (border.width.size > 0) {
            canvas.drawPath(border.getPath(), border.getPaint());
        }
    }
}
