/*
 * Adds open and close state and lock controls to a drawer Container.
 */
package com.allatra.libui.views.drawer;

public interface Drawer extends Container {
    boolean isOpened();

    void close();

    void open();

    void lockForModify(boolean isLocked);

    void lock();

    void unlock();
}
