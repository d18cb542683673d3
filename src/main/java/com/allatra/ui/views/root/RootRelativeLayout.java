/*
 * A RelativeLayout that hands its attach and detach callbacks to a RootHelper, so keyboard
 * tracking runs only while the layout is in a window.
 */
package com.allatra.ui.views.root;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class RootRelativeLayout extends RelativeLayout {
    /**
     * Built as a field, so it runs after the RelativeLayout constructor and inflates the cover
     * into this layout; every constructor therefore needs an Activity context.
     */
    private final RootHelper helper = new RootHelper(this);

    public RootRelativeLayout(Context context) {
        super(context);
    }

    public RootRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RootRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public RootRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        helper.onAttachedToWindow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        helper.onDetachedFromWindow();
    }
}
