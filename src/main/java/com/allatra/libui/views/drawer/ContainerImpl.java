package com.allatra.libui.views.drawer;

import com.allatra.libui.screen.DrawerPojo;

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
    public void buildWith(DrawerPojo data, Action0 onComplete) {
        // Nothing is built, but onComplete still runs at once so any caller waiting on it
        // continues.
        onComplete.call();
    }

    @Override
    public DrawerPojo getLast() {
        return null;
    }
}
