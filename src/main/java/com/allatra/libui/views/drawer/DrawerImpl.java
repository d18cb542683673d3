/*
 * Drawer with no behaviour: it reports no id, left gravity and no last data, always claims to be
 * open, and does nothing on open, close or any lock call.
 */
package com.allatra.libui.views.drawer;

import com.allatra.libui.screen.DrawerPojo;

import rx.functions.Action0;

public class DrawerImpl implements Drawer {
    @Override
    public String getDrawerId() {
        return null;
    }

    @Override
    public int getGravity() {
        return android.view.Gravity.LEFT;
    }

    @Override
    public void buildWith(DrawerPojo data, Action0 onComplete) {
        // The callback runs before buildWith returns, with no loading or building.
        onComplete.call();
    }

    @Override
    public DrawerPojo getLast() {
        return null;
    }

    @Override
    public boolean isOpened() {
        return true;
    }

    @Override
    public void close() {

    }

    @Override
    public void open() {

    }

    @Override
    public void unlock() {

    }

    @Override
    public void lock() {

    }

    @Override
    public void lockForModify(boolean isLocked) {

    }
}
