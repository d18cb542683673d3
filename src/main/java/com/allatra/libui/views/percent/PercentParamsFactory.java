/*
 * Chooses a PercentParams implementation for a view from its container's class, falling back to
 * frame-layout params when the container is unknown or absent.
 */
package com.allatra.libui.views.percent;

import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.allatra.libui.views.cassowary.CassowaryLayout;
import com.allatra.libui.views.framelayout.PercentFrameLayout;
import com.allatra.libui.views.linearlayout.PercentLinearLayout;
import com.allatra.libui.views.recycler.PercentRecyclerView;

public class PercentParamsFactory {

    public static PercentParams create(@Nullable ViewGroup parent, View child) {
        if (parent == null) {
            // Without an explicit parent, the child's current parent decides; a detached child
            // gets frame-layout params.
            return createForChild(child);
        }
        return createWithParent(parent);
    }

    public static PercentParams createForChild(View child) {
        if (child.getParent() == null) {
            return new PercentFrameLayout.LayoutParams();
        }
        return createWithParent((ViewGroup) child.getParent());
    }

    public static PercentParams createWithParent(ViewGroup parent) {
        // RecyclerView is tested first, so any RecyclerView subclass gets PercentRecyclerView
        // params.
        if (parent instanceof RecyclerView) {
            return new PercentRecyclerView.LayoutParams();
        }
        if (parent instanceof PercentLinearLayout) {
            return new PercentLinearLayout.LayoutParams();
        }
        if (parent instanceof CassowaryLayout) {
            return new CassowaryLayout.LayoutParams();
        }
        // Any other container, including PercentViewPager, gets PercentFrameLayout params.
        return new PercentFrameLayout.LayoutParams();
    }

}
