/*
 * Horizontal ProgressBar that uses the library's progress drawable and draws a border. Size
 * changes rebuild the border paths in BorderHelper, and each draw routes the standard bar drawing
 * through the helper's dispatchDraw, which supplies the canvas to draw on.
 */
package com.allatra.ui.views.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.widget.ProgressBar;

import androidx.core.content.ContextCompat;

import com.allatra.ui.R;
import com.allatra.ui.views.border.BorderHelper;
import com.allatra.ui.views.border.Bordered;

public class HorizontalProgressBar extends ProgressBar implements Bordered {

    private BorderHelper borderHelper = new BorderHelper(this);

    public HorizontalProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);

        setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress));
        // A max of 100000 gives fine steps for fractional progress; a fraction of 0.5 becomes
        // 50000 in ProgressData.
        setMax(100000);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        borderHelper.updatePaths(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        borderHelper.dispatchDraw(canvas, canvas1 -> {
            HorizontalProgressBar.super.onDraw(canvas1);
        });
    }

    @Override
    public BorderHelper getBorderHelper() {
        return borderHelper;
    }
}
