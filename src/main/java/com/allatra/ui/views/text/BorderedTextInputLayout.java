/*
 * Draws a border on a Material TextInputLayout through a shared BorderHelper. Each size change
 * rebuilds the helper's paths. Child drawing is routed through the helper, which receives the
 * normal child-drawing step as a callback.
 */
package com.allatra.ui.views.text;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import com.google.android.material.textfield.TextInputLayout;
import com.allatra.ui.views.border.BorderHelper;
import com.allatra.ui.views.border.Bordered;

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
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Paths are rebuilt on every size change so the border follows the view's new width and
        // height.
        borderHelper.updatePaths(w, h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // super.dispatchDraw is not called here directly, so the children are drawn only when the
        // helper invokes this callback.
        borderHelper.dispatchDraw(canvas, c -> super.dispatchDraw(c));
    }

    @Override
    public BorderHelper getBorderHelper() {
        return borderHelper;
    }
}
