/*
 * DrawerLayout that controls one drawer panel found among its children and keeps, by drawer id,
 * each DrawerPojo it is asked to build. Id, gravity and building are passed to the first child
 * that is a Container, with ContainerImpl as the fallback. Open, close, lock and unlock do nothing
 * while the modify lock is set. The constructors lock the drawer closed and then set that modify
 * lock, so these calls have no effect until lockForModify(false) is called.
 */
package com.allatra.libui.views.drawer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.widget.DrawerLayout;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.allatra.libui.screen.DrawerPojo;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action0;

public class QTDrawerLayout extends DrawerLayout implements Drawer {
    /**
     * A later build with the same id replaces the stored entry.
     */
    private Map<String, DrawerPojo> drawers = new HashMap<>();
    /**
     * Blocks open, close, lock and unlock; lockForModify itself is never blocked.
     */
    private boolean isLockedToModify;

    public QTDrawerLayout(@NonNull Context context) {
        super(context);
        init();
    }

    public QTDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QTDrawerLayout(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public String getDrawerId() {
        return getContainer().getDrawerId();
    }

    @Override
    public DrawerPojo getLast() {
        // A null or empty id gives null. Example: after builds with ids "a" then "b", once the
        // container reports "b" the stored "b" data is returned.
        return TextUtils.isEmpty(getDrawerId()) ? null : drawers.get(getDrawerId());
    }

    @Override
    public int getGravity() {
        return getContainer().getGravity();
    }

    @Override
    public void buildWith(DrawerPojo args, Action0 onComplete) {
        // prevent build the same drawer again!
        if (TextUtils.isEmpty(args.drawerId) || args.drawerId.equals(getDrawerId())) {
            // Empty ids are skipped too; in both skip cases nothing is stored and onComplete is
            // not called.
            return;
        }
        // Stored before the container builds, which in DrawerContainer happens later, so the entry
        // stays even if loading fails.
        drawers.put(args.drawerId, args);
        getContainer().buildWith(args, onComplete);
    }

    @Override
    public void lockForModify(boolean isLockedToModify) {
        this.isLockedToModify = isLockedToModify;
    }

    @Override
    public void lock() {
        if (isLockedToModify) {
            return;
        }
        if (isOpened()) {
            // Keeps the current state: an open drawer stays open and a closed one stays closed.
            setDrawerLockMode(LOCK_MODE_LOCKED_OPEN);
        } else {
            setDrawerLockMode(LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void unlock() {
        if (isLockedToModify) {
            return;
        }
        setDrawerLockMode(LOCK_MODE_UNLOCKED);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public boolean isOpened() {
        // Checks both sides, whatever side the container uses.
        return isDrawerOpen(android.view.Gravity.LEFT) || isDrawerOpen(android.view.Gravity.RIGHT);
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void close() {
        if (isLockedToModify) {
            return;
        }
        // Uses the container's gravity, which is LEFT with the ContainerImpl fallback.
        closeDrawer(getGravity());
    }

    @SuppressLint("RtlHardcoded")
    @Override
    public void open() {
        if (isLockedToModify) {
            return;
        }
        openDrawer(getGravity());
    }

    private Container getContainer() {
        // Children are scanned on every call, and the first Container in child order wins.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Container) {
                return (Container) getChildAt(i);
            }
        }
        // A new fallback on each call; its null id makes getLast return null.
        return new ContainerImpl();
    }

    private void init() {
        // lock must run while the modify lock is still off, or it would return early.
        lock();
        lockForModify(true);
    }
}
