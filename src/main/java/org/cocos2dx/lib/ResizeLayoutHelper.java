/*
 * Forces repeated relayout of a wrapped ViewGroup: while enabled, each onLayout call posts a
 * delayed requestLayout plus invalidate on the Handler's thread.
 */
package org.cocos2dx.lib;

import android.os.Handler;
import android.view.ViewGroup;

public class ResizeLayoutHelper {
    private final ViewGroup view;
    private final Handler handler = new Handler();
    private boolean mEnableForceDoLayout = false;

    public ResizeLayoutHelper(ViewGroup viewGroup) {
        view = viewGroup;
    }

    public void setEnableForceDoLayout(boolean enable) {
        mEnableForceDoLayout = enable;
    }

    public void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // The delay is 16*2+9 = 41 ms. If the owning view forwards its onLayout here, each
        // requested layout schedules the next one, so passes recur until this is disabled.
        if (mEnableForceDoLayout) {
            handler.postDelayed(new Runnable() {
                public void run() {
                    view.requestLayout();
                    view.invalidate();
                }
            }, 16 * 2 + 9);
        }
    }
}
