/*
 * Picks the PercentParams type that matches a container, so a view gets params its parent accepts.
 * create uses the given parent if there is one, or else the child's current parent. When there is
 * no parent, or the type is not recognized, it falls back to PercentFrameLayout params.
 */
package com.allatra.ui.views.percent;

import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;

import com.allatra.ui.views.cassowary.CassowaryLayout;
import com.allatra.ui.views.drawer.QTDrawerLayout;
import com.allatra.ui.views.framelayout.PercentFrameLayout;
import com.allatra.ui.views.linearlayout.PercentLinearLayout;
import com.allatra.ui.views.recycler.PercentRecyclerView;

public class PercentParamsFactory {
    /**
     * A null parent defers to the child's own parent.
     */
    public static PercentParams create(@Nullable ViewGroup parent, View child) {
        if (parent == null) {
            return createForChild(child);
        }
        return createWithParent(parent);
    }

    /**
     * A detached view has no parent to match, so frame-layout params are used.
     */
    public static PercentParams createForChild(View v) {
        if (v.getParent() == null) {
            return new PercentFrameLayout.LayoutParams();
        }
        return createWithParent((ViewGroup) v.getParent());
    }

    public static PercentParams createWithParent(ViewGroup parent) {
        // The checks run in order, and any RecyclerView, not only PercentRecyclerView, gets
        // PercentRecyclerView params.
        if (parent instanceof RecyclerView) {
            return new PercentRecyclerView.LayoutParams();
        }

        if (parent instanceof PercentLinearLayout) {
            return new PercentLinearLayout.LayoutParams();
        }

        if (parent instanceof CassowaryLayout) {
            return new CassowaryLayout.LayoutParams();
        }

        if (parent instanceof QTDrawerLayout) {
            return new QTDrawerLayout.LayoutParams();
        }

        // Any other parent type, including a plain ViewGroup, gets frame-layout params.
        return new PercentFrameLayout.LayoutParams();
    }
}
