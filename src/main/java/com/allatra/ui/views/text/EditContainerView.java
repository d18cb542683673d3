/*
 * A bordered frame that inflates a layout holding one PercentEditText and forwards the IEditText
 * calls to it, so callers can treat the container as the edit field. Every constructor runs init
 * after super, so the inner field is found before any forwarding method can run. linkify and
 * notifyLinkClicked do nothing, and selection, typeface, hint and input type all go to the inner
 * field.
 */
package com.allatra.ui.views.text;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.LayoutInflater;

import com.allatra.ui.R;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.framelayout.BorderedFrameLayout;
import com.allatra.ui.views.view.DimensionUnit;
import com.allatra.ui.views.view.Shade;

public class EditContainerView extends BorderedFrameLayout implements IEditText {
    /**
     * Assigned once in init from the inflated layout; every forwarding method dereferences it, so
     * it must be set before any of them is called.
     */
    private PercentEditText editText;

    public EditContainerView(Context context) {
        super(context);
        init();
    }

    public EditContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public EditContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public PercentEditText getPercentEditText() {
        return editText;
    }

    @Override
    public void setHintResource(TextResource hintResource) {
        editText.setHintResource(hintResource);
    }

    @Override
    public void setText(CharSequence text) {
        editText.setText(text);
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
    public void setTextSize(DimensionUnit rawTextSize) {
        editText.setTextSize(rawTextSize);
    }

    @Override
    public void setShrinkMode(String shrinkMode) {
        editText.setShrinkMode(shrinkMode);
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        editText.setSingleLine(singleLine);
    }

    /**
     * Applies gravity to the inner field's text only; the container's own layout gravity is left
     * unchanged.
     */
    @Override
    public void setTextGravity(int gravity) {
        editText.setGravity(gravity);
    }

    @Override
    public void setTypeface(Typeface typeface, int i) {
        editText.setTypeface(typeface, i);
    }

    @Override
    public TextResource getTextResource() {
        return editText.getTextResource();
    }

    @Override
    public void setHintTextColor(int color) {
        editText.setHintTextColor(color);
    }

    @Override
    public void setMaxRowsAndCols(Integer rows, Integer cols) {
        editText.setMaxRowsAndCols(rows, cols);
    }

    @Override
    public void setInputTypeStr(String s) {
        editText.setInputTypeStr(s);
    }

    @Override
    public void linkify() {

    }

    @Override
    public void notifyLinkClicked(String tag) {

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
        // attachToRoot is true, so the inflated views become children of this frame, which is why
        // findViewById on this container finds the field next.
        LayoutInflater.from(getContext()).inflate(R.layout.edit_text, this, true);
        editText = findViewById(R.id.edit_text);
        // The field's padding is removed and its background made transparent, leaving spacing and
        // background to the container around it.
        editText.setPadding(0, 0, 0, 0);
        UIUtils.setBackgroundColor(editText, new Shade(Color.TRANSPARENT));
    }
}
