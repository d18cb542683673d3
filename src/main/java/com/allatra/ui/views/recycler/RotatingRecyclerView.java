/*
 * Keeps a list's orientation tied to the screen's orientation, either parallel to it or across it,
 * through its LinearLayoutManager. Orientation is recomputed when a layout manager is set, when
 * the parallel flag changes and on configuration changes, after which every item is rebound.
 * Before each measure pass, every attached child is handed to the rotating adapter to normalize
 * its layout params.
 */
package com.allatra.ui.views.recycler;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.utils.UIUtils;

public class RotatingRecyclerView extends PercentRecyclerView {
    private boolean isParallel = true;
    /**
     * No-op default, so normalizeChildrenParams can run before any adapter has been set.
     */
    private RotatingAdapter rotatingAdapter = view -> {};

    public RotatingRecyclerView(Context context) {
        super(context);
    }

    public RotatingRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Orientation is applied here only when the XML attributes already installed a layout
        // manager, because applyOrientation casts and reads it.
        if (getLayoutManager() != null) {
            applyOrientation();
        }
    }

    public RotatingRecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        if (getLayoutManager() != null) {
            applyOrientation();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        // Children are normalized first so that super measures them with the params the adapter
        // adjusted.
        normalizeChildrenParams();
        super.onMeasure(widthSpec, heightSpec);
    }

    @Override
    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        super.setLayoutManager(layout);

        // Only a LinearLayoutManager is accepted, since applyOrientation casts the manager to that
        // type.
        Assertions.assertInstanceOf(layout, LinearLayoutManager.class);

        applyOrientation();
    }

    @Override
    public void setAdapter(RecyclerView.Adapter adapter) {
        super.setAdapter(adapter);
        if (!Assertions.assertInstanceOf(adapter, RotatingAdapter.class)) {
            rotatingAdapter = (RotatingAdapter) adapter;
        }
    }

    @Override
    protected void onConfigurationChanged(Configuration newConfiguration) {
        super.onConfigurationChanged(newConfiguration);

        applyOrientation();
        if (getAdapter() != null) {
            // Every item is rebound after the orientation may have changed.
            getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Requires a LinearLayoutManager to be set already, because the orientation is reapplied at
     * once.
     */
    public void setAutorotateOrientation(boolean parallel) {
        isParallel = parallel;
        applyOrientation();
    }

    private void normalizeChildrenParams() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            rotatingAdapter.normalizeLayoutParams(child);
        }
    }

    private void applyOrientation() {
        LinearLayoutManager manager = (LinearLayoutManager) getLayoutManager();
        // Portrait with parallel gives VERTICAL and landscape with parallel gives HORIZONTAL;
        // non-parallel swaps them, so portrait with false yields HORIZONTAL.
        final int current = manager.getOrientation();
        final int orientation = UIUtils.isPortrait(getContext()) ?
                isParallel ? VERTICAL : HORIZONTAL
                : isParallel ? HORIZONTAL : VERTICAL;

        if (current == orientation) {
            return;
        }

        manager.setOrientation(orientation);
    }
}
