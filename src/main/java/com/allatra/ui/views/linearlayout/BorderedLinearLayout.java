/*
 * Extends the percent-based linear layout with a BorderHelper. Each size change passes the new
 * width and height to the helper's updatePaths. Child drawing goes through the helper's
 * dispatchDraw, which receives the canvas plus a callback to the inherited child drawing.
 */
package com.allatra.ui.views.linearlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.allatra.ui.views.border.BorderHelper;
import com.allatra.ui.views.border.Bordered;

public class BorderedLinearLayout extends PercentLinearLayout implements Bordered {
    protected BorderHelper borderHelper = new BorderHelper(this);

    public BorderedLinearLayout(Context context) {
        super(context);
    }

    public BorderedLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderedLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public BorderHelper getBorderHelper() {
        return borderHelper;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        borderHelper.updatePaths(w, h);
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // super.dispatchDraw is wrapped in a lambda so the helper can run the normal child drawing
        // on the canvas it passes back.
        borderHelper.dispatchDraw(canvas, c -> super.dispatchDraw(c));
    }
}
