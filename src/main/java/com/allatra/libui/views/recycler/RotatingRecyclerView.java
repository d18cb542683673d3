/*
 * PercentRecyclerView whose LinearLayoutManager orientation follows the device orientation. In
 * parallel mode it is vertical in portrait and horizontal in landscape; otherwise the reverse.
 * Orientation is reapplied on construction when XML supplied a layout manager, on
 * setLayoutManager, on setAutorotateOrientation and on configuration changes, which also rebind
 * all rows. Before each measure, the RotatingAdapter normalizes every child's params.
 */
package com.allatra.libui.views.recycler;

import android.content.Context;
import android.content.res.Configuration;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;

import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.utils.UIUtils;

public class RotatingRecyclerView extends PercentRecyclerView {
    /**
     * True gives vertical in portrait and horizontal in landscape; false swaps them.
     */
    private boolean isParallel = true;
    /**
     * No-op until an adapter implementing RotatingAdapter is set.
     */
    private RotatingAdapter rotatingAdapter = view -> {};

    public RotatingRecyclerView(Context context) {
        super(context);
    }

    public RotatingRecyclerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        // Only true when the XML attributes supplied a layout manager; otherwise setLayoutManager
        // applies the orientation later.
        if (getLayoutManager() != null) {
            applyOrientation();
        }
    }

    public RotatingRecyclerView(Context context, @Nullable AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getLayoutManager() != null) {
            applyOrientation();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Adjusts every current child's params before PercentRecyclerView's size check and measure
        // use them.
        normalizeChildrenParams();
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void setLayoutManager(LayoutManager layout) {
        super.setLayoutManager(layout);
        Assertions.assertInstanceOf(layout, LinearLayoutManager.class);
        // applyOrientation casts to LinearLayoutManager, so the layout must be one.
        applyOrientation();
    }

    @Override
    public void setAdapter(Adapter adapter) {
        super.setAdapter(adapter);
        // A true assertInstanceOf result keeps the previous rotatingAdapter.
        if (Assertions.assertInstanceOf(adapter, RotatingAdapter.class)) return;
        rotatingAdapter = (RotatingAdapter) adapter;
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        applyOrientation();
        // Rebinds every row after a possible orientation change.
        if (getAdapter() != null) {
            getAdapter().notifyDataSetChanged();
        }
    }

    public void setAutorotateOrientation(boolean parallel) {
        isParallel = parallel;
        applyOrientation();
    }

    private void normalizeChildrenParams() {
        for (int i = 0; i < getChildCount(); i++) {
            View view = getChildAt(i);
            rotatingAdapter.normalizeLayoutParams(view);
        }
    }

    private void applyOrientation() {
        LinearLayoutManager layoutManager = (LinearLayoutManager) getLayoutManager();
        int orientation = layoutManager.getOrientation();
        int targetOrientation;
        if (UIUtils.isPortrait(getContext())) {
            // E.g. portrait with isParallel false gives HORIZONTAL.
            targetOrientation = isParallel ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL;
        } else {
            targetOrientation = isParallel ? LinearLayoutManager.HORIZONTAL : LinearLayoutManager.VERTICAL;
        }
        if (orientation == targetOrientation) return;
        layoutManager.setOrientation(targetOrientation);
    }
}
