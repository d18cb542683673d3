/*
 * Horizontal scroll view that hands content, snapping and scroll locking to a ScrollHelper in
 * horizontal mode. The helper inflates a container as this view's child during construction, so
 * later single-view additions and removals go to that container. Size and layout param changes are
 * passed on so the helper can resize the container and recompute magnet pixels.
 */
package com.allatra.libui.views.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;

import com.allatra.libui.views.view.DimensionUnit;

public class HorizontalMagnetScrollView extends HorizontalScrollView implements MagnetScroll {
    private boolean isFlingEnabled = true;

    private ScrollHelper helper;

    public HorizontalMagnetScrollView(Context context) {
        super(context);
        init(null);
    }

    public HorizontalMagnetScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public HorizontalMagnetScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }


    @Override
    public void addView(View child) {
        // The helper's container is already the first child, so from then on added views go inside
        // it.
        if (getChildCount() > 0) {
            helper.addView(child);
        } else {
            super.addView(child);
        }
    }

    @Override
    public void removeView(View view) {
        helper.removeView(view);
    }

    @Override
    public void fling(int velocityX) {
        if (isFlingEnabled) {
            super.fling(velocityX);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // When scrolling is disabled the helper swallows move events, so super never sees a drag.
        return helper.dispatchTouchEventForNestedScrollView(ev) || super.dispatchTouchEvent(ev);
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Only scrolling is toggled; super.setEnabled is not called, so the view's enabled state
        // is unchanged.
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
    public void scrollTo(DimensionUnit horizontalPosition) {
        // The horizontal position goes in the first argument, which the helper resolves against
        // the width and uses as x.
        helper.scrollTo(horizontalPosition, new DimensionUnit(0F));
    }

    @Override
    public void setScrollMagnet(ScrollMagnet scrollMagnetObj) {
        helper.setScrollMagnet(scrollMagnetObj);
    }

    private void init(AttributeSet attrs) {
        helper = new ScrollHelper(this, attrs, "horizontal");
    }
}
