/*
 * Adds a BorderHelper to LottieView. Each size change passes the new width and height to the
 * helper's updatePaths. The animation's drawing is handed to the helper's dispatchDraw, together
 * with a callback to the inherited drawing.
 */
package com.allatra.ui.views.lottie;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.allatra.ui.views.border.BorderHelper;
import com.allatra.ui.views.border.Bordered;

public class BorderedLottieView extends LottieView implements Bordered {
    private BorderHelper borderHelper = new BorderHelper(this);

    public BorderedLottieView(Context context) {
        super(context);
    }

    public BorderedLottieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderedLottieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        borderHelper.updatePaths(w, h);
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // The lambda lets the helper run the inherited dispatchDraw on the canvas it supplies.
        borderHelper.dispatchDraw(canvas, c -> super.dispatchDraw(c));
    }

    @Override
    public BorderHelper getBorderHelper() {
        return borderHelper;
    }
}
