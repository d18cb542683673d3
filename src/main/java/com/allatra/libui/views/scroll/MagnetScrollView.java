/*
 * Vertical NestedScrollView counterpart of the horizontal magnet view, backed by a ScrollHelper in
 * vertical mode. Fling can be switched off, setEnabled only locks or unlocks scrolling through the
 * helper, and a DimensionUnit scroll position is held back by the helper until the view has been
 * laid out.
 */
package com.allatra.libui.views.scroll;

import android.content.Context;
import android.support.v4.widget.NestedScrollView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.allatra.libui.views.view.DimensionUnit;

public class MagnetScrollView extends NestedScrollView implements MagnetScroll {
    private boolean isFlingEnabled = true;

    private ScrollHelper helper;

    public MagnetScrollView(Context context) {
        super(context);
        init(null);
    }

    public MagnetScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MagnetScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }


    @Override
    public void addView(View child) {
        // Only the single-view overload is redirected; once the inflated container exists, new
        // children go into it rather than beside it.
        if (getChildCount() > 0) {
            helper.addView(child);
        } else {
            super.addView(child);
        }
    }

    @Override
    public void removeView(View view) {
        // Removes from the container only; a direct child of this view is not removed here.
        helper.removeView(view);
    }

    @Override
    public void fling(int velocityY) {
        if (isFlingEnabled) {
            super.fling(velocityY);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        return helper.dispatchTouchEventForNestedScrollView(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void setEnabled(boolean enabled) {
        helper.setScrollEnabled(enabled);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        super.setLayoutParams(params);
        helper.setLayoutParams(params);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        helper.onSizeChanged(w, h, oldw, oldh);
    }

    public void setFlingEnabled(boolean flingEnabled) {
        isFlingEnabled = flingEnabled;
    }

    @Override
    public void scrollTo(DimensionUnit verticalPosition) {
        // The vertical position goes second; the helper resolves it against the height and uses it
        // as y, while the zero first argument is ignored in vertical mode.
        helper.scrollTo(new DimensionUnit(0F), verticalPosition);
    }

    @Override
    public void setScrollMagnet(ScrollMagnet scrollMagnetObj) {
        helper.setScrollMagnet(scrollMagnetObj);
    }

    private void init(AttributeSet attrs) {
        helper = new ScrollHelper(this, attrs, "vertical");
    }
}
