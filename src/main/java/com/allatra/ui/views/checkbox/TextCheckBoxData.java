/*
 * Binds deserialized data onto a TextCheckBox after the base text data is applied. It sets the
 * checked value and the state images, and turns an optional list of text colors into a
 * ColorStateList.
 */
package com.allatra.ui.views.checkbox;

import android.content.res.ColorStateList;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.views.text.TextData;
import com.allatra.ui.views.view.Shade;

import java.util.ArrayList;
import java.util.List;

public class TextCheckBoxData extends TextData {
    @SerializedName("imageSources")
    public List<ImageResource> stateResources = new ArrayList<>();

    @SerializedName("isChecked")
    public Boolean isChecked;

    @SerializedName("textColors")
    public List<Shade> textColors = new ArrayList<>();

    @Override
    public void injectData(ViewGroup parent, View view) {
        super.injectData(parent, view);

        if (Assertions.assertInstanceOf(view, TextCheckBox.class)) {
            return;
        }

        TextCheckBox textCheckBox = (TextCheckBox) view;
        injectChecked(textCheckBox);
        injectCheckBoxStates(textCheckBox);
        injectColorStates(textCheckBox);
    }

    private void injectColorStates(TextCheckBox view) {
        if (textColors == null || textColors.isEmpty()) {
            return;
        }

        // Colors follow stateByIndex order: 0 checked, 1 unchecked, 2 disabled. For example, two
        // colors give only the checked and unchecked entries, and a fourth color would reach
        // stateByIndex's default branch.
        int[][] states = new int[textColors.size()][];
        int[] colors = new int[textColors.size()];

        for (int i = 0; i < textColors.size(); i++) {
            states[i] = CheckBox.stateByIndex(i);
            colors[i] = textColors.get(i).getDec();
        }

        view.setTextColor(new ColorStateList(states, colors));
    }

    /**
     * Reporting stays on here, so this goes through CompoundButton.setChecked. When the value
     * differs, the will-change listener and the did-change listeners hear about the change.
     */
    private void injectChecked(CheckBox view) {
        if (isChecked == null) {
            return;
        }

        view.setChecked(isChecked);
    }

    private void injectCheckBoxStates(CheckBox view) {
        view.setStates(stateResources);
    }
}
