/*
 * The contract for text-entry views, extending IText with hint, input type, row and column limits,
 * password transformation and cursor access. getEditText exposes the underlying EditText for
 * anything the interface lacks.
 */
package com.allatra.libui.views.text;

import android.support.annotation.ColorInt;
import android.text.method.TransformationMethod;
import android.widget.EditText;

public interface IEditText extends IText {
    void setHintText(CharSequence hintText);

    void setHintTextColor(@ColorInt int color);

    EditText getEditText();

    /**
     * A null argument keeps that limit unchanged.
     */
    void setMaxRowsAndCols(Integer rows, Integer cols);

    void setInputTypeStr(String inputType);

    void setTransformationMethod(TransformationMethod method);

    void setSelection(int index);

    int getSelectionEnd();
}
