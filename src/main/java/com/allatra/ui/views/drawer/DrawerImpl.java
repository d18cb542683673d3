/*
 * Inert Drawer: the lock, open and close calls have no effect, it has no id or cached pojo,
 * reports left gravity, and buildWith calls onShown at once without building anything.
 */
package com.allatra.ui.views.drawer;

import com.allatra.ui.screen.DrawerPojo;

import rx.functions.Action0;

public class DrawerImpl implements Drawer {
    @Override
    public void lockForModify(boolean isLockedToModify) {
    }

    @Override
    public void lock() {
    }

    @Override
    public void unlock() {
    }

    @Override
    public boolean isOpened() {
        // Always reports opened, unlike QTDrawerLayout, which checks both sides.
        return true;
    }

    @Override
    public void close() {
    }

    @Override
    public void open() {
    }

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
