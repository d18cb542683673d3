/*
 * Gson-deserialized description of an image check box. When injected into a view, it applies the
 * base image data first, then the optional checked flag, then the per-state images.
 */
package com.allatra.libui.views.checkbox;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.views.image.ImageData;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxData extends ImageData {
    @SerializedName("isChecked")
    public Boolean isChecked;
    @SerializedName("imageSources")
    public List<ImageResource> stateResources;

    public CheckBoxData() {
        super();
        this.stateResources = new ArrayList<>();
    }

    @Override
    public void injectData(@Nullable ViewGroup parent, View view) {
        super.injectData(parent, view);

        // The method returns here whenever the assertion helper yields true; the cast below runs
        // only when it yields false.
        if (Assertions.assertInstanceOf(view, ImageCheckBox.class)) {
            return;
        }

        ImageCheckBox imageCheckBox = (ImageCheckBox) view;
        injectChecked(imageCheckBox);
        injectCheckBoxStates(imageCheckBox);
    }

    private void injectChecked(ImageCheckBox view) {
        // A missing "isChecked" key leaves the view's current state alone. Otherwise the value
        // goes through setChecked and so through the veto listener.
        if (isChecked == null) {
            return;
        }

        view.setChecked(isChecked);
    }

    private void injectCheckBoxStates(ImageCheckBox view) {
        // List order is checked, unchecked, disabled. A shorter list leaves the remaining states
        // as they were.
        view.setStates(stateResources);
    }
}
