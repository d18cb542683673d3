/*
 * A vertical NestedScrollView with the same delegation as the horizontal view. A ScrollHelper in
 * "vertical" mode takes over extra children, removals, sizing, scroll targets, magnets and
 * enabling. Fling can be switched off, and each programmatic scroll offset change is sent to the
 * helper's ScrollEventHelper.
 */
package com.allatra.ui.views.scroll;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.widget.NestedScrollView;

import com.allatra.ui.views.view.DimensionUnit;

import java.util.Map;

public class MagnetScrollView extends NestedScrollView implements MagnetScroll, Scrollable {

    private ScrollHelper helper;
    /**
     * A false value makes fling do nothing, so the view stops scrolling once the finger lifts.
     */
    private boolean isFlingEnabled = true;

    public MagnetScrollView(Context context) {
        super(context);
        // init runs in every constructor, so helper exists before any overridden callback uses it.
        init(null);
    }

    public MagnetScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public MagnetScrollView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(attrs);
    }

    @Override
    public void addView(View child) {
        // Only the first child is added directly, since the scroll view takes a single child; any
        // more are passed to the helper.
        if (getChildCount() > 0) {
            helper.addView(child);
        } else {
            super.addView(child);
        }
    }

    @Override
    public void removeView(View child) {
        helper.removeView(child);
    }

    @Override
    public void fling(int velocityY) {
        if (isFlingEnabled) {
            super.fling(velocityY);
        }
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Enabling is routed to the helper in place of super.setEnabled, so the view's own enabled
        // flag is left unchanged.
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

    @Override
    public void setFlingEnabled(boolean isFlingEnabled) {
        this.isFlingEnabled = isFlingEnabled;
    }

    @Override
    public void scrollTo(DimensionUnit dimensionUnit) {
        // Zero is the first argument and the target the second, the mirror of the horizontal
        // view's call.
        helper.scrollTo(new DimensionUnit(0f), dimensionUnit);
    }

    @Override
    public void setScrollX(int value) {
        super.setScrollX(value);
        helper.getEventHelper().notifyPositionChanged();
    }

    @Override
    public void setScrollY(int value) {
        super.setScrollY(value);
        // Sent after the new offset is set, so the position-changed callback sees it.
        helper.getEventHelper().notifyPositionChanged();
    }

    @Override
    public void setScrollMagnet(ScrollMagnet scrollMagnet) {
        helper.setScrollMagnet(scrollMagnet);
    }

    @Override
    public ScrollHelper getHelper() {
        return helper;
    }

    @Override
    public ScrollEventHelper getScrollEventHelper() {
        return helper.getEventHelper();
    }

    @Override
    public Map<String, Object> getScrollStateMap() {
        return helper.getScrollState();
    }

    private void init(AttributeSet attrs) {
        helper = new ScrollHelper(this, attrs, "vertical");
    }
}
