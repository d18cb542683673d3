/*
 * Binds deserialized checkbox data onto an ImageCheckBox. After the base image data is applied, it
 * sets the checked value without notifying did-change listeners and then installs the per-state
 * images.
 */
package com.allatra.ui.views.checkbox;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.views.image.ImageData;

import java.util.ArrayList;
import java.util.List;

public class CheckBoxData extends ImageData {
    @SerializedName("imageSources")
    public List<ImageResource> stateResources = new ArrayList<>();

    @SerializedName("isChecked")
    public Boolean isChecked;

    @Override
    public void injectData(ViewGroup parent, View view) {
        super.injectData(parent, view);

        // The cast below runs only when this call returns false.
        if (Assertions.assertInstanceOf(view, ImageCheckBox.class)) {
            return;
        }

        ImageCheckBox imageCheckBox = (ImageCheckBox) view;
        injectChecked(imageCheckBox);
        injectCheckBoxStates(imageCheckBox);
    }

    private void injectChecked(ImageCheckBox view) {
        if (isChecked == null) {
            return;
        }

        // Reporting is off around setChecked so that loading data does not fire did-change
        // listeners, but the will-change listener is still consulted and can block the change.
        view.disableReporting();
        view.setChecked(isChecked);
        view.enableReporting();
    }

    private void injectCheckBoxStates(ImageCheckBox view) {
        view.setStates(stateResources);
    }
}
