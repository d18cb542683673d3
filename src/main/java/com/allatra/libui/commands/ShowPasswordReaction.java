/*
 * Toggles whether a target edit text masks its content. The toggle view's checked state decides
 * the transformation method, and the cursor position is kept across the change.
 */
package com.allatra.libui.commands;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.R;
import com.allatra.libui.screen.ViewRegistry;
import com.allatra.libui.views.checkbox.CheckBox;
import com.allatra.libui.views.checkbox.ImageCheckBox;
import com.allatra.libui.views.text.IEditText;

import java.util.Map;

/**
 * This reaction assigned to the Toggle button, and must be connected with EditText
 */
public class ShowPasswordReaction extends AbsCallbackCommand implements Reaction {

    @SerializedName("target") public String target;

    @Override
    public void onViewEvent(View view, String event, Map<String, Object> params) {
        if (Assertions.assertInstanceOf(view, CheckBox.class)) return;

        ViewRegistry viewRegistry = (ViewRegistry) view.getTag(R.integer.registry);
        View targetView = viewRegistry.get(target);

        ImageCheckBox thisToggleButton = (ImageCheckBox) view;
        // The checked state is inverted here: a checked box gives false, so the password
        // transformation is applied; an unchecked one gives true and removes the masking.
        boolean showPassword = !thisToggleButton.isChecked();

        if (Assertions.assertNonNull(targetView) || Assertions.assertInstanceOf(targetView, IEditText.class)) return;

        IEditText targetEditText = (IEditText) targetView;
        // Setting a transformation method can move the cursor, so the selection end is saved first
        // and restored afterwards.
        int startCursor = targetEditText.getSelectionEnd();
        targetEditText.setTransformationMethod(showPassword ? null : PasswordTransformationMethod.getInstance());
        targetEditText.setSelection(startCursor);
    }

}
