/*
 * Toggles whether the password field named by target shows its text, driven by a checkbox. A
 * checked box keeps the text masked and an unchecked box reveals it. The target is resolved
 * through the registry stored in the clicked view's tag.
 */
package com.allatra.ui.commands;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.R;
import com.allatra.ui.screen.ViewRegistry;
import com.allatra.ui.views.checkbox.CheckBox;
import com.allatra.ui.views.checkbox.ImageCheckBox;
import com.allatra.ui.views.text.IEditText;

import java.util.Map;

import lombok.NoArgsConstructor;

@NoArgsConstructor
public class ShowPasswordReaction
        extends AbsCallbackCommand
        implements Reaction {

    @SerializedName("target")
    public String target;
    @Override
    public void onViewEvent(View view, String eventName, Map<String, Object> params) {
        if(Assertions.assertInstanceOf(view, CheckBox.class)) return;

        // The registry must already be attached to the view under R.integer.registry; this
        // reaction only reads it and never sets it.
        ViewRegistry registry = (ViewRegistry) view.getTag(R.integer.registry);
        View ieditText = registry.get(target);

        boolean isVisible =!((ImageCheckBox) view).isChecked();

        if (!Assertions.assertNonNull(ieditText) && !Assertions.assertInstanceOf(ieditText, IEditText.class)) {
            IEditText editText = (IEditText) ieditText;
            // The cursor position is saved because replacing the transformation method can move
            // the caret. Restoring it afterwards keeps the caret where the user left it.
            int selection = editText.getSelectionEnd();

            editText.setTransformationMethod(isVisible ? null : PasswordTransformationMethod.getInstance());
            editText.setSelection(selection);
        }
    }
}
