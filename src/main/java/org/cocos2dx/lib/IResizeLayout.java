/*
 * Container operations a resizable layout exposes: toggling forced relayout, setting layout
 * params, and adding or removing children.
 */
package org.cocos2dx.lib;

import android.view.View;
import android.view.ViewGroup;

public interface IResizeLayout {
    void setEnableForceDoLayout(boolean b);

    void setLayoutParams(ViewGroup.LayoutParams params);

    void addView(View child);

    void addView(View child, ViewGroup.LayoutParams params);

    void removeView(View child);
}
