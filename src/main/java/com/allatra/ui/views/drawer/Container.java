/*
 * Contract for a drawer panel: its id, side, last built pojo, and building it asynchronously.
 */
package com.allatra.ui.views.drawer;

import com.allatra.ui.screen.DrawerPojo;

import rx.functions.Action0;

public interface Container {
    String getDrawerId();

    @Gravity
    int getGravity();

    DrawerPojo getLast();

    void buildWith(DrawerPojo drawer, Action0 action0);
}
