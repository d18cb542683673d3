/*
 * Adds no behaviour to PercentFrameLayout. The three constructors forward to the matching super
 * constructors, so the layout can be built in code or inflated from XML, with or without a default
 * style attribute.
 */
package com.allatra.ui.views.framelayout;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

/**
 * The root layout of an activity's screens: a percent frame layout.
 */
public class RootFrameLayout extends PercentFrameLayout {

    public RootFrameLayout(@NonNull Context context) {
        super(context);
    }

    public RootFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public RootFrameLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
