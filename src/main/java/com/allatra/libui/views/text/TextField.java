/*
 * Text input field built on a bordered TextInputLayout: it inflates a PercentEditText, forwards
 * the IEditText calls to it, and adds handling for an action icon and the character counter. Some
 * TextInputLayout internals, namely the input frame, the indicator area and the hint colors, are
 * reached through private fields by name via DataUtils. The action checkbox starts as a
 * CheckBoxImpl placeholder and is swapped for an inflated view the first time an action setter
 * needs it. onSizeChanged then sizes that icon and the edit zone from the field height.
 */
package com.allatra.libui.views.text;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.design.widget.TextInputLayout;
import android.support.v4.view.ViewCompat;
import android.text.method.MovementMethod;
import android.text.method.TransformationMethod;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.allatra.libui.R;
import com.allatra.libui.commands.Reaction;
import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.utils.DataUtils;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.checkbox.CheckBox;
import com.allatra.libui.views.checkbox.CheckBoxImpl;
import com.allatra.libui.views.view.DimensionUnit;

import java.util.List;

public class TextField extends BorderedTextInputLayout implements IEditText {
    /**
     * Share of the field height given to the edit text and, once present, to the square action
     * icon; e.g. a 100 px field gives 60 px.
     */
    private static final float EDIT_ZONE_H = 0.6f;
    private PercentEditText editText;
    /**
     * Placeholder; while this is a CheckBoxImpl, the real icon has not been inflated yet.
     */
    private CheckBox actionCheckBox = new CheckBoxImpl();
    /**
     * Last counter maximum computed from rows and columns, reapplied whenever the counter is
     * enabled; it stays 0 until setMaxRowsAndCols gets a limit.
     */
    private int maxCounterLength;
    /**
     * Original edit text background, captured once so setUnderline can restore it after it has
     * been removed.
     */
    private Drawable underline;

    public TextField(@NonNull Context context) {
        super(context);
        init();
    }

    public TextField(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextField(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        editText.getLayoutParams().height = (int) (getHeight() * EDIT_ZONE_H);
        // Runs only once the icon exists: the icon is made square, and the edit text's right
        // padding reserves its width so the text does not run under it.
        if (!(actionCheckBox instanceof CheckBoxImpl)) {
            actionCheckBox.getLayoutParams().width = (int) (getHeight() * EDIT_ZONE_H);
            actionCheckBox.getLayoutParams().height = (int) (getHeight() * EDIT_ZONE_H);
            editText.setPadding(
                    editText.getPaddingLeft(),
                    editText.getPaddingTop(),
                    actionCheckBox.getLayoutParams().width,
                    editText.getPaddingBottom()
            );
        }

        // Posted so the changed layout params are picked up in a later layout pass instead of
        // during the current size change.
        new Handler().post(() -> {
            editText.requestLayout();
        });
    }

    @Override
    public void setHintText(CharSequence hint) {
        setHint(hint);
    }

    @Override
    public void setHintTextColor(int color) {
        // TextInputLayout keeps the collapsed hint color in a private field, so it is set by
        // reflection alongside the edit text's own hint color.
        DataUtils.setPrivateFieldQuietly(TextInputLayout.class, this, "mDefaultTextColor", ColorStateList.valueOf(color));
        editText.setHintTextColor(color);
    }

    public void setHintActivatedColor(int color) {
        // The focused hint color is also held in a private TextInputLayout field.
        DataUtils.setPrivateFieldQuietly(TextInputLayout.class, this, "mFocusedTextColor", ColorStateList.valueOf(color));
    }

    @Override
    public void setMaxRowsAndCols(@Nullable Integer maxRows, @Nullable Integer maxCols) {
        editText.setMaxRowsAndCols(maxRows, maxCols);
        // With neither limit given, the counter maximum is left as it was.
        if (maxRows == null && maxCols == null) return;

        // The counter allows rows times columns characters, with a missing limit counting as 1;
        // e.g. 3 rows of 40 gives 120, and 40 columns alone gives 40.
        maxCounterLength = 1;
        if (maxCols != null) {
            maxCounterLength *= maxCols;
        }
        if (maxRows != null) {
            maxCounterLength *= maxRows;
        }

        setCounterMaxLength(maxCounterLength);
    }

    @Override
    public void setInputTypeStr(String type) {
        editText.setInputTypeStr(type);
    }

    @Override
    public void setTransformationMethod(TransformationMethod transformationMethod) {
        editText.setTransformationMethod(transformationMethod);
    }

    @Override
    public void setSelection(int index) {
        editText.setSelection(index);
    }

    @Override
    public int getSelectionEnd() {
        return editText.getSelectionEnd();
    }

    @Override
    public void setText(CharSequence text) {
        editText.setText(text);
    }

    @Override
    public void setMovementMethod(MovementMethod movementMethod) {
        editText.setMovementMethod(movementMethod);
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
    public void setShrinkMode(@ShrinkMode String shrinkMode) {
        editText.setShrinkMode(shrinkMode);
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        editText.setSingleLine(singleLine);
    }

    @Override
    public void setTextGravity(int textGravity) {
        editText.setTextGravity(textGravity);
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
        if (enabled) {
            // Reapplies the stored maximum so that enabling the counter after setMaxRowsAndCols
            // keeps the limit.
            setCounterMaxLength(maxCounterLength);
            fitIndicatorArea();
        }
    }

    @Override
    public void setErrorEnabled(boolean enabled) {
        super.setErrorEnabled(enabled);
        fitIndicatorArea();
    }

    public void setActionSize(float sizePercent) {
        // Does nothing when the icon has no image view to scale.
        if (getActionCheckBox().getResourceImageView() == null) return;
        getActionCheckBox()
                .getResourceImageView()
                .setInParentScaleFactor(sizePercent);
    }

    public void setActionIcons(List<ImageResource> icons) {
        // A one-icon list is padded to two so both check states show the same image; the list must
        // therefore allow add.
        if (icons.size() == 1) {
            icons.add(icons.get(0));
        }
        getActionCheckBox().setStates(icons);
    }

    public void setActionReaction(Reaction reaction) {
        // Every check change is reported as an onCheckChanged event on the icon view, and the
        // listener returns true.
        getActionCheckBox().setCheckWillChangeListener((checkBox, originalState) -> {
            reaction.onViewEvent((View) checkBox, "onCheckChanged", null);
            return true;
        });
    }

    /**
     * Inflates the icon into TextInputLayout's private input frame on first use. If that frame
     * cannot be read, the placeholder is returned and a later call tries again.
     */
    private CheckBox getActionCheckBox() {
        if (!(actionCheckBox instanceof CheckBoxImpl)) return actionCheckBox;
        ViewGroup inputFrame = DataUtils.getPrivateFieldQuietly(TextInputLayout.class, this, "mInputFrame", ViewGroup.class);
        if (inputFrame == null) return actionCheckBox;

        actionCheckBox = (CheckBox) LayoutInflater.from(getContext())
                .inflate(R.layout.text_field_action_icon, inputFrame, false);
        // The icon inherits this field's registry tag.
        actionCheckBox.setTag(R.integer.registry, getTag(R.integer.registry));
        inputFrame.addView((View) actionCheckBox);
        return actionCheckBox;
    }

    /**
     * Sets the bottom padding of TextInputLayout's private indicator area to zero; it runs after
     * the error or counter display is toggled.
     */
    private void fitIndicatorArea() {
        View indicatorArea = DataUtils.getPrivateFieldQuietly(TextInputLayout.class, this, "mIndicatorArea", View.class);
        if (indicatorArea == null) return;
        ViewCompat.setPaddingRelative(
                indicatorArea,
                indicatorArea.getPaddingLeft(),
                indicatorArea.getPaddingTop(),
                indicatorArea.getPaddingRight(),
                0
        );
    }

    public void setUnderline(boolean underline) {
        // Shows the background captured in setupUnderline, or removes the background.
        if (underline) {
            UIUtils.setBackgroundDrawable(editText, this.underline);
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
        // The underline is captured right after inflation, before anything can remove the edit
        // text's background.
        inflate(getContext(), R.layout.edit_text, this);
        editText = findViewById(R.id.edit_text);
        setupUnderline();
        setGravity(Gravity.CENTER);
    }
}
