/*
 * Gson-deserialized description of a text check box. After the base text data it applies the
 * optional checked flag, the state background images and a per-state text color list. Colors and
 * images use the same index order: checked, unchecked, disabled.
 */
package com.allatra.libui.views.checkbox;

import android.content.res.ColorStateList;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.views.text.TextData;
import com.allatra.libui.views.view.Shade;

import java.util.ArrayList;
import java.util.List;

public class TextCheckBoxData extends TextData {
    @SerializedName("isChecked")
    public Boolean isChecked;
    @SerializedName("imageSources")
    public List<ImageResource> stateResources;
    @SerializedName("textColors")
    public List<Shade> textColors;

    public TextCheckBoxData() {
        super();
        this.stateResources = new ArrayList<>();
        this.textColors = new ArrayList<>();
    }

    @Override
    public void injectData(@Nullable ViewGroup parent, View view) {
        super.injectData(parent, view);

        if (Assertions.assertInstanceOf(view, TextCheckBox.class)) {
            return;
        }

        TextCheckBox imageCheckBox = (TextCheckBox) view;
        injectChecked(imageCheckBox);
        injectCheckBoxStates(imageCheckBox);
        injectColorStates(imageCheckBox);
    }

    private void injectColorStates(TextCheckBox textCheckBox) {
        // A null or empty color list keeps the view's existing text colors.
        if (textColors == null || textColors.isEmpty()) {
            return;
        }

        // Example: two colors give specs only for checked-and-enabled and unchecked-and-enabled,
        // so a disabled box matches neither entry.
        int[][] state = new int[textColors.size()][];
        int[] colors = new int[textColors.size()];

        for (int i = 0; i < textColors.size(); i++) {
            state[i] = CheckBox.stateByIndex(i);
            colors[i] = textColors.get(i).getDec();
        }

        textCheckBox.setTextColor(new ColorStateList(state, colors));
    }

    private void injectChecked(CheckBox view) {
        if (isChecked == null) {
            return;
        }

        // This goes through CompoundButton's setChecked. When the value actually changes, the veto
        // listener and the did-change listeners run through onCheck.
        view.setChecked(isChecked);
    }

    private void injectCheckBoxStates(CheckBox view) {
        // Unlike the image version, every state with no list entry receives the default drawable
        // from CheckBox.
        view.setStates(stateResources);
    }
}
