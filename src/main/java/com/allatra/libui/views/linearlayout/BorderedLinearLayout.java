/*
 * Draws a border around a PercentLinearLayout through a BorderHelper. The helper's paths are
 * rebuilt on every size change. Child drawing is routed through helper.dispatchDraw, which
 * receives the superclass dispatch as a callback to invoke.
 */
package com.allatra.libui.views.linearlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.allatra.libui.views.border.BorderHelper;
import com.allatra.libui.views.border.Bordered;

public class BorderedLinearLayout extends PercentLinearLayout implements Bordered {

    /**
     * Built with this view during field initialization, before any constructor body runs.
     */
    protected BorderHelper borderHelper = new BorderHelper(this);

    public BorderedLinearLayout(Context context) {
        super(context);
    }

    public BorderedLinearLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderedLinearLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public BorderHelper getBorderHelper() {
        return borderHelper;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Paths follow the new width and height, so the border always matches the current size.
        borderHelper.updatePaths(w, h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The helper is handed super::dispatchDraw so that it decides when the children are drawn
        // relative to its own drawing.
        borderHelper.dispatchDraw(canvas, super::dispatchDraw);
    }
}
