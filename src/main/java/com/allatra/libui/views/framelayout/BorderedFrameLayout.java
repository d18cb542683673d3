/*
 * Draws a border around a percent frame layout. Size changes and drawing are handed to a
 * BorderHelper created for this view and exposed through the Bordered interface.
 */
package com.allatra.libui.views.framelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;

import com.allatra.libui.views.border.BorderHelper;
import com.allatra.libui.views.border.Bordered;

public class BorderedFrameLayout extends PercentFrameLayout implements Bordered {
    protected BorderHelper borderHelper = new BorderHelper(this);

    public BorderedFrameLayout(@NonNull Context context) {
        super(context);
    }

    public BorderedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderedFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public BorderHelper getBorderHelper() {
        return borderHelper;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Paths are rebuilt after every size change so the border follows the new width and
        // height.
        borderHelper.updatePaths(w, h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // The helper gets a callback that draws the children with the superclass's dispatchDraw on
        // whatever canvas the helper passes in.
        borderHelper.dispatchDraw(canvas, content -> super.dispatchDraw(content));
    }
}
