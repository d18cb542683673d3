/*
 * Percent frame layout that hands its border to a BorderHelper. The helper's paths are rebuilt
 * whenever the view size changes, and every draw of the children goes through the helper, which
 * receives the normal child drawing as a callback.
 */
package com.allatra.ui.views.framelayout;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.allatra.ui.views.border.BorderHelper;
import com.allatra.ui.views.border.Bordered;

public class BorderedFrameLayout extends PercentFrameLayout implements Bordered {
    /**
     * Built during field initialization, after the superclass constructor has finished, with this
     * view passed as owner.
     */
    protected BorderHelper borderHelper = new BorderHelper(this);

    public BorderedFrameLayout(@NonNull final Context aContext) {
        super(aContext);
    }

    public BorderedFrameLayout(@NonNull final Context aContext, @Nullable final AttributeSet aAttrs) {
        super(aContext, aAttrs);
    }

    public BorderedFrameLayout(@NonNull final Context aContext, @Nullable final AttributeSet aAttrs, final int aDefStyleAttr) {
        super(aContext, aAttrs, aDefStyleAttr);
    }

    @Override public BorderHelper getBorderHelper() {
        return borderHelper;
    }

    @Override protected void onSizeChanged(final int w, final int h, final int oldw, final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Paths are rebuilt from the new size so the border drawn next matches the current bounds.
        borderHelper.updatePaths(w, h);
    }

    @Override protected void dispatchDraw(final Canvas aCanvas) {
        // The lambda runs FrameLayout's own child drawing on the canvas the helper passes in, so
        // the helper controls what happens before and after it.
        borderHelper.dispatchDraw(aCanvas, aSuper -> super.dispatchDraw(aSuper));
    }
}
