/*
 * A bordered frame that inflates a layout holding a PercentEditText and forwards every IEditText
 * call to that inner field. The border belongs to the container, while text, hint, input type,
 * limits and selection live in the child. Every constructor runs init before any method can be
 * used, and each forwarding method dereferences editText. So editText must be set there, or every
 * call fails. Callers that need EditText features outside the interface reach the child through
 * getEditText.
 */
package com.allatra.libui.views.text;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.method.MovementMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.allatra.libui.R;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.framelayout.BorderedFrameLayout;
import com.allatra.libui.views.view.DimensionUnit;
import com.allatra.libui.views.view.Shade;

public class EditContainerView extends BorderedFrameLayout implements IEditText {

    /**
     * Assigned once in init from the inflated layout. It is the single target of all forwarded
     * calls.
     */
    private PercentEditText editText;

    public EditContainerView(@NonNull Context context) {
        super(context);
        init();
    }

    public EditContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditContainerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public PercentEditText getEditText() {
        // Returns the inner field itself, so EditTextData can set action-mode callbacks directly
        // on it.
        return editText;
    }

    @Override
    public void setText(CharSequence text) {
        editText.setText(text);
    }

    @Override
    public void setMovementMethod(MovementMethod method) {
        editText.setMovementMethod(method);
    }

    @Override
    public void setTextColor(int color) {
        editText.setTextColor(color);
    }

    @Override
    public int getCurrentTextColor() {
        return editText.getCurrentTextColor();
    }

    @Override
    public void setTextSize(DimensionUnit textSize) {
        editText.setTextSize(textSize);
    }

    @Override
    public void setShrinkMode(String shrinkMode) {
        // The call is passed on, but PercentEditText ignores shrink modes.
        editText.setShrinkMode(shrinkMode);
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        editText.setSingleLine(singleLine);
    }

    @Override
    public void setTextGravity(int gravity) {
        // Sets the gravity of the text inside the child, not the frame's own layout gravity.
        editText.setGravity(gravity);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        editText.setTypeface(tf, style);
    }

    @Override
    public TextResource getTextResource() {
        // The text resource is owned by the child, which creates and initialises it on first
        // request.
        return editText.getTextResource();
    }

    @Override
    public void setHintText(CharSequence hintText) {
        editText.setHintText(hintText);
    }

    @Override
    public void setHintTextColor(@ColorInt int color) {
        editText.setHintTextColor(color);
    }

    @Override
    public void setMaxRowsAndCols(Integer rows, Integer cols) {
        // A null rows or cols value leaves that limit as it was in the child.
        editText.setMaxRowsAndCols(rows, cols);
    }

    @Override
    public void setInputTypeStr(String inputType) {
        editText.setInputTypeStr(inputType);
    }

    @Override
    public void setTransformationMethod(TransformationMethod method) {
        editText.setTransformationMethod(method);
    }

    @Override
    public void setSelection(int index) {
        editText.setSelection(index);
    }

    @Override
    public int getSelectionEnd() {
        return editText.getSelectionEnd();
    }

    private void init() {
        final LayoutInflater inflater = LayoutInflater.from(getContext());
        // Passing true attaches the inflated views to this container. The lookup by R.id.edit_text
        // and the cast require the layout to hold a PercentEditText with that id.
        inflater.inflate(R.layout.edit_text, this, true);
        editText = (PercentEditText) findViewById(R.id.edit_text);
        // Removing the child's padding and setting its background from Shade(0) leaves the
        // container to provide the spacing and the border.
        editText.setPadding(0, 0, 0, 0);
        UIUtils.setBackgroundColor(editText, new Shade(0));
    }
}
