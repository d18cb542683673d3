/*
 * Adds to IText what an editable field needs: hint text and color, row/column limits, input type
 * by name, transformation, selection and access to the backing PercentEditText.
 */
package com.allatra.ui.views.text;

import android.text.method.TransformationMethod;

public interface IEditText extends IText {
    PercentEditText getPercentEditText();

    void setHintResource(TextResource hintResource);

    void setHintTextColor(int color);

    void setMaxRowsAndCols(Integer rows, Integer cols);

    void setInputTypeStr(String s);

    void setTransformationMethod(TransformationMethod transformationMethod);

    void setSelection(int index);

    int getSelectionEnd();
}
