/*
 * Material text field that inflates an edit_text layout into itself and forwards the IEditText
 * text, size, selection and input calls to the inner PercentEditText. The hint and error come from
 * TextResources that are merged and compiled into the layout's own hint and error. Hint colors are
 * written into private TextInputLayout fields by reflection. An optional action icon is a CheckBox
 * inflated into the private input frame the first time it is requested; until then a CheckBoxImpl
 * instance is held. On each resize, the edit zone and the icon are scaled to 60% of the field
 * height.
 */
package com.allatra.ui.views.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.ColorInt;

import com.google.android.material.textfield.TextInputLayout;
import com.allatra.commons.utils.ReflectionUtilsKt;
import com.allatra.ui.R;
import com.allatra.ui.commands.Reaction;
import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.checkbox.CheckBox;
import com.allatra.ui.views.checkbox.CheckBoxImpl;
import com.allatra.ui.views.view.DimensionUnit;

import java.util.List;

public class TextField extends BorderedTextInputLayout implements IEditText {
    /**
     * Fraction of the field height given to the edit text and to each side of the action icon.
     */
    private static final float EDIT_ZONE_H = 0.6f;

    private CheckBox actionCheckBox = new CheckBoxImpl();
    private PercentEditText editText;
    private TextResource hintResource = new TextResource();
    private TextResource errorResource = new TextResource();

    /**
     * Counter limit from setMaxRowsAndCols; it stays 0 until a row or column limit is given.
     */
    private int maxCounterLength;

    /**
     * Original edit text background, kept so setUnderline(true) can put it back after it was
     * removed.
     */
    private Drawable underline;

    public TextField(Context context) {
        super(context);
        init();
    }

    public TextField(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextField(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // For example, a 100 px field gets a 60 px edit zone. Once the icon is inflated, it gets a
        // 60x60 icon and 60 px of right padding, so the text does not run under it.
        editText.getLayoutParams().height = (int) (getHeight() * EDIT_ZONE_H);
        if (!(actionCheckBox instanceof CheckBoxImpl)) {
            actionCheckBox.getLayoutParams().width = (int) (getHeight() * EDIT_ZONE_H);
            actionCheckBox.getLayoutParams().height = (int) (getHeight() * EDIT_ZONE_H);

            editText.setPadding(editText.getPaddingLeft(), editText.getPaddingTop(),
                actionCheckBox.getLayoutParams().width, editText.getPaddingBottom());
        }
        // Layout is requested on a later message, so the new layout params are picked up in a
        // fresh pass and not in the one in progress.
        new Handler().post(() -> editText.requestLayout());
    }

    @Override
    public PercentEditText getPercentEditText() {
        return editText;
    }

    @Override
    public void setHintResource(TextResource hint) {
        hintResource.merge(hint);
        hintResource.compile(this, this::setHint);
    }

    @Override
    public void setHintTextColor(@ColorInt int color) {
        // Written by reflection because the base class keeps this color in a private field; the
        // inner edit text gets the same color directly.
        ReflectionUtilsKt.setPrivateFieldQuietly(TextInputLayout.class,
            this,
            "defaultHintTextColor",
            ColorStateList.valueOf(color));

        editText.setHintTextColor(color);
    }

    public void setHintActivatedColor(@ColorInt int color) {
        ReflectionUtilsKt.setPrivateFieldQuietly(TextInputLayout.class,
            this,
            "focusedTextColor",
            ColorStateList.valueOf(color));
    }

    @Override
    public void setMaxRowsAndCols(Integer maxRows, Integer maxCols) {
        editText.setMaxRowsAndCols(maxRows, maxCols);

        // With no limits given, the counter length stays as it was.
        if (maxRows == null && maxCols == null)
            return;

        // The limit is rows times columns, with a missing factor counted as 1. For example, 3 rows
        // and 20 columns give 60, and 20 columns alone give 20.
        maxCounterLength = 1;
        if (maxCols != null)
            maxCounterLength *= maxCols;
        if (maxRows != null)
            maxCounterLength *= maxRows;

        setCounterMaxLength(maxCounterLength);
    }

    @Override
    public void setInputTypeStr(String type) {
        editText.setInputTypeStr(type);
    }

    @Override
    public void setTransformationMethod(TransformationMethod method) {
        editText.setTransformationMethod(method);
    }

    @Override
    public void setSelection(int start) {
        editText.setSelection(start);
    }

    @Override
    public int getSelectionEnd() {
        return editText.getSelectionEnd();
    }

    @Override
    public void linkify() {
        //not implemented
    }

    @Override
    public void notifyLinkClicked(String url) {
        //not implemented
    }

    @Override
    public void setText(CharSequence text) {
        editText.setText(text);
    }

    @Override
    public void setTextColor(@ColorInt int color) {
        editText.setTextColor(color);
    }

    @Override
    public int getCurrentTextColor() {
        return editText.getCurrentTextColor();
    }

    @Override
    public void setTextSize(DimensionUnit size) {
        editText.setTextSize(size);
    }

    @Override
    public void setShrinkMode(String shrinkMode) {
        editText.setShrinkMode(shrinkMode);
    }

    @Override
    public void setSingleLine(boolean isSingleLine) {
        editText.setSingleLine(isSingleLine);
    }

    @Override
    public void setTextGravity(int gravity) {
        editText.setTextGravity(gravity);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        editText.setTypeface(tf, style);
    }

    @Override
    public TextResource getTextResource() {
        return editText.getTextResource();
    }

    @Override
    public void setCounterEnabled(boolean enabled) {
        super.setCounterEnabled(enabled);

        // Reapplies the limit from setMaxRowsAndCols whenever the counter is turned on.
        if (enabled)
            setCounterMaxLength(maxCounterLength);
    }

    public void setError(TextResource error) {
        errorResource.merge(error);
        // The merged resource compiles into the CharSequence overload of setError.
        errorResource.compile(this, this::setError);
    }

    public void setActionSize(float inParentSizeScaleFactor) {
        // Does nothing if the icon has no image view.
        if (getActionCheckBox().getResourceImageView() == null)
            return;
        getActionCheckBox().getResourceImageView().setInParentScaleFactor(inParentSizeScaleFactor);
    }

    public void setActionIcons(List<ImageResource> stateImgRes) {
        // A single image is added a second time, so the check box gets two states showing the same
        // image. This changes the passed list itself.
        if (stateImgRes.size() == 1) {
            stateImgRes.add(stateImgRes.get(0));
        }

        getActionCheckBox().setStates(stateImgRes);
    }

    public void setActionReaction(Reaction reaction) {
        // Every check change is reported to the reaction as onCheckChanged, and the listener
        // returns true.
        getActionCheckBox().setCheckWillChangeListener(
            (checkBox, checked) -> {
                reaction.onViewEvent((View) checkBox, "onCheckChanged", null);
                return true;
            });
    }

    private CheckBox getActionCheckBox() {
        // Inflates the real icon only once the private inputFrame is found. Otherwise the
        // CheckBoxImpl instance is returned, and the lookup is tried again on the next call. The
        // registry tag is copied from the field onto the icon.
        if (actionCheckBox instanceof CheckBoxImpl) {
            ViewGroup inputFrame = ReflectionUtilsKt.getPrivateFieldQuietly(TextInputLayout.class,
                this, "inputFrame", ViewGroup.class);
            if (inputFrame == null)
                return actionCheckBox;

            actionCheckBox = (CheckBox) LayoutInflater.from(getContext()).inflate(R.layout.text_field_action_icon, inputFrame, false);
            actionCheckBox.setTag(R.integer.registry, getTag(R.integer.registry));
            inputFrame.addView((View) actionCheckBox);
        }

        return actionCheckBox;
    }

    public void setUnderline(boolean values) {
        if (values) {
            // Restores the background captured at init; removing it does not lose the saved
            // drawable.
            UIUtils.setBackgroundDrawable(editText, underline);
        } else {
            UIUtils.removeBackground(editText);
        }
    }

    private void setupUnderline() {
        if (underline == null) {
            underline = editText.getBackground();
        }
    }

    private void init() {
        // The inner edit text comes from the inflated layout and must exist before setupUnderline
        // reads its background.
        LayoutInflater.from(getContext()).inflate(R.layout.edit_text, this, true);
        editText = findViewById(R.id.edit_text);

        setupUnderline();
        setGravity(Gravity.CENTER);
    }
}
