/*
 * Extends the circular timer with a volume meter. A clip drawable, placed at offsets read from
 * dimensions, is drawn over the text, and the progress arc is drawn on top of it.
 */
package com.allatra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.util.AttributeSet;

import com.allatra.R;

public class MicView extends TimerView {
    private ClipDrawable mVolume;

    public MicView(Context context) {
        this(context, null);
    }

    @SuppressWarnings("deprecation")
    public MicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The bounds put the drawable's top-left corner at the x and y offsets, at its intrinsic
        // size. If no drawable is obtained, nothing is drawn and setVolume does nothing.
        mVolume = (ClipDrawable) context.getResources().getDrawable(
                R.drawable.volume_ispell);
        if (mVolume != null) {
            int x = context.getResources().getDimensionPixelSize(R.dimen.volume_x_ispell);
            int y = context.getResources().getDimensionPixelSize(R.dimen.volume_y_ispell);
            mVolume.setBounds(x, y, mVolume.getIntrinsicWidth() + x, mVolume.getIntrinsicHeight() + y);
        }
    }

    public void hideProgress() {
        mPaint.setColor(Color.TRANSPARENT);
        invalidate();
    }

    public void showProgress() {
        mPaint.setColor(mColor);
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mVolume != null) {
            mVolume.draw(canvas);
        }
        canvas.drawArc(mOval, 270, mSweep, false, mPaint);
    }
    
    /**
     * The value becomes the clip level, which runs from 0 (nothing shown) to 10000 (fully shown).
     */
    public void setVolume(int vol) {
        if (mVolume != null) {
            mVolume.setLevel(vol);
            invalidate();
        }
    }
}
