/*
 * Reads custom XML attributes into library views: one method sets a checkbox's state images and
 * checked flag, the other sets a text control's typeface, shrink mode and size. Each method
 * obtains a TypedArray for its styleable, applies the values found through the view's setters and
 * recycles the array on every exit path.
 */
package com.allatra.libui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.R;
import com.allatra.libui.views.checkbox.CheckBox;
import com.allatra.libui.views.checkbox.ImageCheckBox;
import com.allatra.libui.views.text.IText;
import com.allatra.libui.views.view.DimensionUnit;

/**
 * This class should be used to parse custom view attributes
 */
public class AttrsUtils {

    /**
     * Apply <i>CheckBox</i>'s attributes from attrs
     * Available attributes:
     * <pre>
     * <com.allatra.libui.views.checkbox.ImageCheckBox
     *     app:stateImages="checkbox_left_unchecked, checkbox_left_unchecked_pressed, checkbox_left_checked, checkbox_left_checked_pressed"
     *     app:isChecked="true/false" />
     * </pre>
     */
    public static void parseCheckBoxAttrs(Context context, AttributeSet attrs, CheckBox view) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ImageCheckBox);

        String stateImages = a.getNonResourceString(R.styleable.ImageCheckBox_stateImages);
        if (stateImages != null && !TextUtils.isEmpty(stateImages)) {
            // The list is split on commas, so "a, b, c, d" yields four parts, and every part is
            // passed on to resource lookup.
            String[] parts = stateImages.split(",");
            // At least 2 checked state should be defined
            if (Assertions.assertAtLeast(parts.length, ImageCheckBox.State.values().length - 1, "At least 2 checkbox states should be defined!")) {
                // The TypedArray is recycled before the early return, just as at the normal end.
                a.recycle();
                return;
            }
            view.setStates(ResourceUtils.getResourcesByFileNames(parts));
        }
        // Missing isChecked defaults to false, so setChecked is always called with a value.
        boolean isChecked = a.getBoolean(R.styleable.ImageCheckBox_isChecked, false);
        view.setChecked(isChecked);

        a.recycle();
    }

    /**
     * Apply <i>IText</i>'s attributes from attrs
     * Available attributes:
     * <pre>
     *  <com.allatra.libui.views.text.QTTextView
     * app:shrinkMode="none/fit/ellipsize/stretch"
     * app:fontFamily="@string/font_name"
     * app:fontSize="@dimen/..."
     * </pre>
     */
    public static void parseITextAttrs(Context context, AttributeSet attrs, IText textControl) {
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.QTText);

        // 100.0F is the fallback passed to parseFromAttrs when fontSize is absent; the result is
        // applied below either way.
        DimensionUnit fontSize = UIUtils.parseFromAttrs(a, R.styleable.QTText_fontSize, 100.0F);
        String fontFamilyName = a.getString(R.styleable.QTText_fontFamily);
        // -1 marks "no shrinkMode given": no case matches it, so setShrinkMode is not called and
        // the control keeps its current mode.
        int shrinkMode = a.getInt(R.styleable.QTText_shrinkMode, -1);

        if (fontFamilyName != null) {
            Typeface typeface = UIUtils.createTypefaceByName(context, fontFamilyName);
            textControl.setTypeface(typeface, Typeface.NORMAL);
        }

        // The integer values map in order onto the enum names shown in the comment above, for
        // example 2 becomes "ellipsize".
        switch (shrinkMode) {
            case 0:
                textControl.setShrinkMode("none");
                break;
            case 1:
                textControl.setShrinkMode("fit");
                break;
            case 2:
                textControl.setShrinkMode("ellipsize");
                break;
            case 3:
                textControl.setShrinkMode("stretch");
                break;
        }

        // The size is set on every call, even when the attribute is missing and the fallback from
        // parseFromAttrs is used.
        textControl.setTextSize(fontSize);

        a.recycle();
    }
}
