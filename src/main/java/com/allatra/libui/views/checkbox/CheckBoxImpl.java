/*
 * No-op implementation of the check box contract. Every setter does nothing, isChecked always
 * reports false, the image view is null, and layout params are a fresh zero-by-zero instance.
 */
package com.allatra.libui.views.checkbox;

import android.view.ViewGroup;

import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.views.image.ResourceImageView;

import java.util.List;

public class CheckBoxImpl implements CheckBox {
    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void setChecked(boolean checked) {
        // Stub
    }

    @Override
    public void performChecked(boolean checked) {
        // Stub
    }

    @Override
    public void setCheckWillChangeListener(OnCheckWillChangeListener listener) {
        // Stub
    }

    @Override
    public void addCheckDidChangeListener(OnCheckDidChangeListener listener) {
        // Stub
    }

    @Override
    public void clearDidChangeListeners() {
        // Stub
    }

    @Override
    public void setStates(List<ImageResource> states) {
        // Stub
    }

    @Override
    public void setEnabled(boolean enabled) {
        // Stub
    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // A new object is built on each call, so changes a caller makes to it are not kept.
        return new ViewGroup.LayoutParams(0, 0);
    }

    @Override
    public void setTag(int tagKey, Object tag) {
        // Stub
    }

    @Override
    public ResourceImageView getResourceImageView() {
        return null;
    }
}
