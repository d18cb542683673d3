/*
 * Implements cocos2dx's IResizeLayout by delegating to a ResizeLayoutHelper bound to this view.
 * Each constructor creates the helper, so every inflation path has it before the first layout
 * pass.
 */
package com.allatra.view;

import android.content.Context;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import android.util.AttributeSet;

import com.allatra.ui.views.framelayout.RootFrameLayout;

import org.cocos2dx.lib.IResizeLayout;
import org.cocos2dx.lib.ResizeLayoutHelper;

/**
 * Root layout that forwards its layout passes to cocos2dx's ResizeLayoutHelper.
 */
public class RootResizeLayout extends RootFrameLayout implements IResizeLayout {
    private final ResizeLayoutHelper helper;

    public RootResizeLayout(@NonNull Context context) {
        super(context);
        helper = new ResizeLayoutHelper(this);
    }

    public RootResizeLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        helper = new ResizeLayoutHelper(this);
    }

    public RootResizeLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        helper = new ResizeLayoutHelper(this);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        // Called after the parent has positioned its children, with the same bounds, on every
        // layout pass.
        helper.onLayout(changed, left, top, right, bottom);
    }

    @Override
    public void setEnableForceDoLayout(boolean enable) {
        // Passed through unchanged; the helper holds this flag.
        helper.setEnableForceDoLayout(enable);
    }
}
