/*
 * Drawer layout that delegates drawer content to its first child implementing Container and adds
 * percent sizing and a lock gate. Id and gravity are read from that child on each call, falling
 * back to a placeholder ContainerImpl when there is none, and buildWith caches pojos by id before
 * forwarding them. Lock, unlock, open and close do nothing while isLockedToModify is true;
 * construction locks the drawer in its current state and then sets that flag, so
 * lockForModify(false) must be called before any of them takes effect.
 */
package com.allatra.ui.views.drawer;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;

import androidx.drawerlayout.widget.DrawerLayout;

import com.allatra.ui.screen.DrawerPojo;
import com.allatra.ui.views.percent.PercentHelper;
import com.allatra.ui.views.percent.PercentLayout;
import com.allatra.ui.views.percent.PercentParams;
import com.allatra.ui.views.percent.PercentParamsNode;

import java.util.HashMap;
import java.util.Map;

import rx.functions.Action0;

public class QTDrawerLayout extends DrawerLayout implements PercentLayout, Drawer {
    private PercentHelper helper = new PercentHelper();
    /**
     * Pojos keyed by drawer id; entries are added on each new build and never removed here, which
     * lets getLast return the pojo for the current id.
     */
    private Map<String, DrawerPojo> drawers = new HashMap<>();
    /**
     * When true, lock, unlock, open and close return at once.
     */
    private boolean isLockedToModify;

    public QTDrawerLayout(Context context) {
        super(context);
        init();
    }

    public QTDrawerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public QTDrawerLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper works from the incoming specs before DrawerLayout measures, unlike
        // PercentNavigationView, which uses the screen height.
        helper.reCalculateAllChildren(this, widthMeasureSpec, heightMeasureSpec);
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        // Both the nested params type and the helper's own check must pass.
        return p instanceof LayoutParams && helper.checkLayoutParams(p);
    }

    @Override
    public PercentHelper getPercentParamsHelper() {
        return helper;
    }

    //region Drawer
    @Override
    public String getDrawerId() {
        // Asked of the container each time, so this is null when no child implements Container.
        return getContainer().getDrawerId();
    }

    @Override
    public DrawerPojo getLast() {
        // Null when there is no current id; otherwise the cached pojo, which is null if that id
        // never went through buildWith here.
        return TextUtils.isEmpty(getDrawerId()) ? null : drawers.get(getDrawerId());
    }

    @Gravity
    @Override
    public int getGravity() {
        return getContainer().getGravity();
    }


    @Override
    public void buildWith(DrawerPojo drawer, Action0 onShown) {
        // Nothing is built when the id is empty or already current, and onShown is called at once.
        // The pojo is cached before building, so data loaded into it also updates the cached
        // entry.
        if (!TextUtils.isEmpty(drawer.drawerId) && !drawer.drawerId.equals(getDrawerId())) {
            drawers.put(drawer.drawerId, drawer);
            getContainer().buildWith(drawer, onShown);
        } else {
            onShown.call();
        }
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

        // Locks into the current state: an open drawer stays open and a closed one stays closed
        // until unlock.
        if (isOpened()) {
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_OPEN);
        } else {
            setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    @Override
    public void unlock() {
        if (isLockedToModify) {
            return;
        }
        setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
    }

    @Override
    public boolean isOpened() {
        // True if either side is open, whichever side the container uses.
        return isDrawerOpen(android.view.Gravity.LEFT) || isDrawerOpen(android.view.Gravity.RIGHT);
    }

    @Override
    public void close() {
        if (isLockedToModify) {
            return;
        }
        // Closes on the container's side, which is left when no child implements Container.
        closeDrawer(getGravity());
    }

    @Override
    public void open() {
        if (isLockedToModify) {
            return;
        }
        openDrawer(getGravity());
    }

    //endregion
    //region Private
    private Container getContainer() {
        // The first Container child in child order wins; with none, a fresh ContainerImpl is made
        // on every call, so it keeps no state.
        for (int i = 0; i < getChildCount(); i++) {
            if (getChildAt(i) instanceof Container) {
                return (Container) getChildAt(i);
            }
        }
        return new ContainerImpl();
    }

    private void init() {
        // lock must run before the flag is set or it would return at once; with no children yet
        // nothing is open, so the drawer starts locked closed.
        lock();
        lockForModify(true);
    }
    //endregion

    public static class LayoutParams extends DrawerLayout.LayoutParams implements PercentParams {
        /**
         * Holds this child's percent values, reached by the helper through percent().
         */
        private PercentParamsNode paramsNode = new PercentParamsNode();

        /**
         * As in PercentNavigationView, each constructor applies the node's default gravity, and
         * the XML one also parses percent attributes.
         */
        public LayoutParams() {
            super(WRAP_CONTENT, WRAP_CONTENT);
            paramsNode.setupDefaultGravity(this);
        }

        public LayoutParams(int width, int height) {
            super(width, height);
            paramsNode.setupDefaultGravity(this);
        }

        public LayoutParams(Context c, AttributeSet attrs) {
            super(c, attrs);
            paramsNode.setupDefaultGravity(this);
            percent().parse(c, attrs);
        }

        @Override
        public PercentParamsNode percent() {
            return paramsNode;
        }

        @Override
        public void setWidth(int width) {
            this.width = width;
        }

        @Override
        public void setHeight(int height) {
            this.height = height;
        }

        @Override
        public void setLeft(int left) {
            this.leftMargin = left;
        }

        @Override
        public void setTop(int top) {
            this.topMargin = top;
        }

        @Override
        public void setRight(int right) {
            this.rightMargin = right;
        }

        @Override
        public void setBottom(int bottom) {
            this.bottomMargin = bottom;
        }

        @Override
        public void setGravity(int gravity) {

        }
    }
}
