/*
 * Describes a drawer panel that reports its id and side, builds itself from DrawerPojo data, and
 * returns the last data it built.
 */
package com.allatra.libui.views.drawer;

import com.allatra.libui.screen.DrawerPojo;

import rx.functions.Action0;

public interface Container {
    String getDrawerId();

    int getGravity();

    void buildWith(DrawerPojo data, Action0 onComplete);

    DrawerPojo getLast();
}
