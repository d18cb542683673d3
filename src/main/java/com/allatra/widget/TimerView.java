/*
 * Text view that draws a circular progress arc around its content, starting at the top and running
 * clockwise. setProgress turns a 0–1 fraction into a sweep angle, and setColors can split the arc
 * into two colors at a fractional boundary.
 */
package com.allatra.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.TextView;

import com.allatra.R;

public class TimerView extends TextView {
    protected Paint mPaint;
    protected RectF mOval;
    protected int mProgressWidth;
    protected int mColor;
    protected float mSweep;
    protected int mColor2;
    protected float mColorBound;
    protected boolean mUseTwoColors;
    
    public TimerView(Context context) {
        this(context, null);
    }
    
    @SuppressWarnings("deprecation")
    public TimerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mColor = context.getResources().getColor(R.color.progressColor);
        mPaint = new Paint();
        mPaint.setColor(mColor);
        mPaint.setAntiAlias(true);
        mPaint.setStyle(Paint.Style.STROKE);
        mProgressWidth = context.getResources().getDimensionPixelSize(R.dimen.progress_width);
        mPaint.setStrokeWidth(mProgressWidth);
        mOval = new RectF(0, 0, 0, 0);
        mUseTwoColors = false;
        mColorBound = 0;        
    }
    
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (!mUseTwoColors) {
            mPaint.setColor(mColor);
            canvas.drawArc(mOval, 270, mSweep, false, mPaint);
        } else if (mSweep <= mColorBound) {
            mPaint.setColor(mColor);
            canvas.drawArc(mOval, 270, mSweep, false, mPaint);
        } else {
            canvas.drawArc(mOval, 270, mColorBound, false, mPaint);
            mPaint.setColor(mColor2);
            canvas.drawArc(mOval, (270 + mColorBound) % 360, mSweep - mColorBound, false, mPaint);
            mPaint.setColor(mColor);
        }
    }
    
    public void setProgress(float progress) {
        mSweep = 360 * progress;
        invalidate();
    }
    
    public void setColors(int color1, int color2, boolean useTwoColors, float colorBound) {
        mColor = color1;
        mColor2 = color2;
        mUseTwoColors = useTwoColors;
        mColorBound = 360 * colorBound;
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Force a square size so that circle is not broken
        final int size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        setMeasuredDimension(size, size);
        // The oval is inset by half the stroke width so the whole stroke stays inside the square.
        // Example: a 200-pixel view with a 10-pixel stroke gets an oval from 5 to 195.
        mOval.right = size - (float)mProgressWidth / 2;
        mOval.bottom = size - (float)mProgressWidth / 2;
        mOval.top = (float)mProgressWidth / 2;
        mOval.left = (float)mProgressWidth / 2;
    }
}
