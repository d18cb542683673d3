/*
 * Implements CheckBox with methods that do nothing. Queries return false or null, and
 * getLayoutParams returns zero-by-zero params, so callers still get a non-null value without any
 * real view behind it.
 */
package com.allatra.ui.views.checkbox;

import android.view.ViewGroup;

import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.views.image.ResourceImageView;

import java.util.List;

public class CheckBoxImpl implements CheckBox {
    @Override
    public void setStates(List<ImageResource> states) {

    }

    @Override
    public boolean isChecked() {
        return false;
    }

    @Override
    public void setCheckWillChangeListener(OnCheckWillChangeListener listener) {

    }

    @Override
    public void addCheckDidChangeListener(OnCheckDidChangeListener listener) {

    }

    @Override
    public void clearDidChangeListeners() {

    }

    @Override
    public void setChecked(boolean isChecked) {

    }

    @Override
    public void setEnabled(boolean isEnabled) {

    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void performChecked(boolean isChecked) {

    }

    @Override
    public void setTag(int key, Object tag) {

    }

    @Override
    public ViewGroup.LayoutParams getLayoutParams() {
        // Returns a new object on every call, so anything a caller changes on it is not kept.
        return new ViewGroup.LayoutParams(0, 0);
    }

    @Override
    public void enableReporting() {

    }

    @Override
    public void disableReporting() {

    }

    @Override
    public ResourceImageView getResourceImageView() {
        // Callers must handle null here, because there is no image view to return.
        return null;
    }
}
