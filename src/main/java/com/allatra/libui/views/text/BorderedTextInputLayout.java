/*
 * A TextInputLayout that draws a border through a BorderHelper. The helper's paths are rebuilt
 * from each new size. Child drawing is routed through the helper, which is given
 * super.dispatchDraw as a callback, so the border is drawn around the normal content.
 */
package com.allatra.libui.views.text;

import android.content.Context;
import android.graphics.Canvas;
import android.support.design.widget.TextInputLayout;
import android.util.AttributeSet;

import com.allatra.libui.views.border.BorderHelper;
import com.allatra.libui.views.border.Bordered;

public class BorderedTextInputLayout extends TextInputLayout implements Bordered {

    protected BorderHelper borderHelper = new BorderHelper(this);

    public BorderedTextInputLayout(Context context) {
        super(context);
    }

    public BorderedTextInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BorderedTextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldW, final int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // The paths use the new width and height, so the border follows every resize.
        borderHelper.updatePaths(w, h);
    }

    @Override
    protected void dispatchDraw(final Canvas canvas) {
        // The helper decides when the children are drawn relative to the border by calling the
        // supplied super method itself.
        borderHelper.dispatchDraw(canvas, super::dispatchDraw);
    }

    @Override
    public BorderHelper getBorderHelper() {
        return borderHelper;
    }
}
