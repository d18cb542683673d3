/*
 * Adds open, close and lock controls to Container, for layouts that host drawers.
 */
package com.allatra.ui.views.drawer;

public interface Drawer extends Container {
    void lockForModify(boolean isLockedToModify);

    void lock();

    void unlock();

    boolean isOpened();

    void close();

    void open();
}
