/*
 * Placeholder Container used when a layout holds no real container child: it has no id or pojo,
 * reports left gravity, and buildWith just calls onShown.
 */
package com.allatra.ui.views.drawer;

import com.allatra.ui.screen.DrawerPojo;

import rx.functions.Action0;

public class ContainerImpl implements Container {
    @Override
    public String getDrawerId() {
        return null;
    }

    @Override
    public int getGravity() {
        return android.view.Gravity.LEFT;
    }

    @Override
    public DrawerPojo getLast() {
        return null;
    }

    @Override
    public void buildWith(DrawerPojo pojoSaved, Action0 onShown) {
        onShown.call();
    }
}
