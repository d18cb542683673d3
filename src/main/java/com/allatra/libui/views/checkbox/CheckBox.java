/*
 * Defines the contract shared by the image and text check boxes: a checked flag, a veto listener
 * asked before a change, notification listeners called after it, and three per-state images.
 * Indices 0, 1 and 2 mean checked, unchecked and disabled in both static helpers, so callers pass
 * images and colors in that order.
 */
package com.allatra.libui.views.checkbox;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.ViewGroup;

import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.R;
import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.views.image.ResourceImageContainer;

import java.util.List;

public interface CheckBox extends ResourceImageContainer {
    /**
     * Number of visual states; it matches the indices that stateByIndex and defaultDrawableByIndex
     * handle.
     */
    int STATES_NUM = 3;

    /**
     * Fallback veto listener that approves every change; implementations switch to it when a null
     * listener is passed.
     */
    OnCheckWillChangeListener defaultListener = (box, checked) -> true;

    boolean isChecked();

    void setChecked(boolean checked);

    void performChecked(boolean checked);

    void setCheckWillChangeListener(OnCheckWillChangeListener listener);

    void addCheckDidChangeListener(OnCheckDidChangeListener listener);

    void clearDidChangeListeners();

    void setStates(List<ImageResource> states);

    void setEnabled(boolean enabled);

    ViewGroup.LayoutParams getLayoutParams();

    void setTag(int tagKey, Object tag);

    /**
     * Index 0 (checked) gets the selection circle, while indices 1 and 2 get a transparent
     * drawable. Any other index goes to Assertions.fail, and null is returned if execution
     * continues.
     */
    static Drawable defaultDrawableByIndex(Context context, int index) {
        switch (index) {
            case 0:
                return ContextCompat.getDrawable(context, R.drawable.selection_circle);
            case 1:
            case 2:
                return ContextCompat.getDrawable(context, R.drawable.transparent);
            default:
                Assertions.fail("State index not implemented %s!", index);
                return null;
        }
    }

    /**
     * A negative attribute means the state must be absent. So index 1 matches an enabled box that
     * is not checked, and index 2 matches any disabled box whatever its checked flag.
     */
    static int[] stateByIndex(int index) {
        switch (index) {
            case 0:
                return new int[]{android.R.attr.state_checked, android.R.attr.state_enabled};
            case 1:
                return new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled};
            case 2:
                return new int[]{-android.R.attr.state_enabled};
            default:
                Assertions.fail("State index not implemented %s!", index);
                return new int[0];
        }
    }

    interface OnCheckWillChangeListener {
        /**
         * Returning false vetoes the proposed state.
         */
        boolean onCheckWillChange(CheckBox checkBox, boolean nextState);
    }

    interface OnCheckDidChangeListener {
        void onCheckChanged(CheckBox checkBox, boolean nextState);
    }

}
