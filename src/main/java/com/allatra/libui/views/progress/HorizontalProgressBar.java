package com.allatra.libui.views.progress;

import android.content.Context;
import android.graphics.Canvas;
import android.support.v4.content.ContextCompat;
import android.widget.ProgressBar;

import com.allatra.libui.R;
import com.allatra.libui.views.border.BorderHelper;
import com.allatra.libui.views.border.Bordered;

public class HorizontalProgressBar extends ProgressBar implements Bordered {

    private final BorderHelper borderHelper = new BorderHelper(this);

    public HorizontalProgressBar(Context context) {
        super(context, null, android.R.attr.progressBarStyleHorizontal);
        setProgressDrawable(ContextCompat.getDrawable(context, R.drawable.progress));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldW, int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Paths are rebuilt on every size change so the border matches the new width and height
        // before the next draw.
        borderHelper.updatePaths(w, h);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The base drawing is handed to the helper as a callback, so the helper decides when it
        // runs on the canvas.
        borderHelper.dispatchDraw(canvas, (target) -> super.onDraw(target));
    }

    @Override
    public BorderHelper getBorderHelper() {
        return borderHelper;
    }
}
