/*
 * Defines the contract shared by the checkbox views, plus static helpers that turn a state index
 * into Android state attributes and a default drawable. Both helpers use the same index order: 0
 * is checked and enabled, 1 is unchecked and enabled, 2 is disabled. A change first goes to a
 * will-change listener that can veto it, and only then to the did-change listeners.
 */
package com.allatra.ui.views.checkbox;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;

import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.R;
import com.allatra.ui.events.EventTumbler;
import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.views.image.ResourceImageContainer;

import java.util.List;

public interface CheckBox extends ResourceImageContainer, EventTumbler {
    /**
     * Number of indexed states that stateByIndex and defaultDrawableByIndex handle.
     */
    int STATES_NUM = 3;

    interface OnCheckWillChangeListener {
        boolean onCheckWillChange(CheckBox view, boolean isChecked);
    }

    interface OnCheckDidChangeListener {
        void onCheckChanged(CheckBox view, boolean isChecked);
    }

    /**
     * Will-change listener that accepts every change; implementations fall back to it when they
     * are given null.
     */
    OnCheckWillChangeListener defaultListener = (view, isChecked) -> true;

    /**
     * A negative attribute requires that state to be absent, so index 1 matches enabled views that
     * are not checked, and index 2 matches any disabled view whether or not it is checked. Any
     * other index goes to Assertions.fail and yields an empty array.
     */
    static int[] stateByIndex(int i) {
        switch (i) {
            case 0:
                return new int[]{android.R.attr.state_checked, android.R.attr.state_enabled};
            case 1:
                return new int[]{-android.R.attr.state_checked, android.R.attr.state_enabled};
            case 2:
                return new int[]{-android.R.attr.state_enabled};
            default:
                Assertions.fail("State index not implemented %s!", i);
                return new int[0];
        }
    }

    /**
     * Index 0 gets the selection circle, and indexes 1 and 2 both get the transparent drawable, so
     * by default only the checked state shows a mark.
     */
    static Drawable defaultDrawableByIndex(Context context, int i) {
        switch (i) {
            case 0:
                return ContextCompat.getDrawable(context, R.drawable.selection_circle);
            case 1:
                return ContextCompat.getDrawable(context, R.drawable.transparent);
            case 2:
                return ContextCompat.getDrawable(context, R.drawable.transparent);
            default:
                Assertions.fail("State index not implemented %s!", i);
                return null;
        }
    }

    void setStates(List<ImageResource> states);

    boolean isChecked();

    void setCheckWillChangeListener(OnCheckWillChangeListener listener);

    void addCheckDidChangeListener(OnCheckDidChangeListener listener);

    void clearDidChangeListeners();

    void setChecked(boolean isChecked);

    void setEnabled(boolean isEnabled);

    boolean isEnabled();

    ViewGroup.LayoutParams getLayoutParams();

    void performChecked(boolean isChecked);

    void setTag(int key, Object tag);
}
