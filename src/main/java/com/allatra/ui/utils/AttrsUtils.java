/*
 * Reads XML attributes into custom widgets. Text attributes give the typeface, shrink mode and
 * size, and checkbox attributes give the state images and the initial checked flag. Each method
 * obtains a TypedArray from the context and recycles it before returning.
 */
package com.allatra.ui.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.AttributeSet;

import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.R;
import com.allatra.ui.views.checkbox.CheckBox;
import com.allatra.ui.views.checkbox.ImageCheckBox;
import com.allatra.ui.views.text.IText;
import com.allatra.ui.views.view.DimensionUnit;

public class AttrsUtils {

    public static void parseITextAttrs(Context context, AttributeSet attrs, IText text) {
        TypedArray resource = context.obtainStyledAttributes(attrs, R.styleable.QTText);
        // 100f is passed to UIUtils.parseFromAttrs as its default argument for when fontSize is
        // absent.
        DimensionUnit fontSize = UIUtils.parseFromAttrs(resource, R.styleable.QTText_fontSize, 100f);
        String fontFamily = resource.getString(R.styleable.QTText_fontFamily);
        int shrinkMode = resource.getInt(R.styleable.QTText_shrinkMode, -1);

        if (fontFamily != null) {
            text.setTypeface(UIUtils.createTypeface(context, fontFamily), Typeface.NORMAL);
        }

        // Integer attribute values 0 to 3 map to the shrink-mode names below. The default -1, or
        // any other value, leaves the current shrink mode unchanged.
        switch (shrinkMode) {
            case 0:
                text.setShrinkMode("none");
                break;
            case 1:
                text.setShrinkMode("fit");
                break;
            case 2:
                text.setShrinkMode("ellipsize");
                break;
            case 3:
                text.setShrinkMode("stretch");
                break;
        }
        // Text size is always set, either from the parsed value or from its default.
        text.setTextSize(fontSize);
        resource.recycle();
    }

    public static void parseCheckBoxAttrs(Context context, AttributeSet attrs, CheckBox checkBox) {
        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageCheckBox);
        // Expects a literal comma-separated list of image file names; for example,
        // "off.png,on.png" gives two ImageResource states. getNonResourceString returns null for a
        // resource reference, and that skips the state setup.
        String statesRes = typedArray.getNonResourceString(R.styleable.ImageCheckBox_stateImages);
        if (statesRes != null && !TextUtils.isEmpty(statesRes)) {
            String[] statesList = statesRes.split(",");
            // When this returns true, the array is recycled and the method returns without setting
            // the states or the checked flag.
            if (Assertions.assertAtLeast(statesList.length, ImageCheckBox.State.values().length - 1, "At least 2 checkbox states should be defined!")) {
                typedArray.recycle();
                return;
            }
            checkBox.setStates(ResourceUtils.getResourcesByFileNames(statesList));
        }
        // Checked defaults to false when isChecked is absent.
        checkBox.setChecked(typedArray.getBoolean(R.styleable.ImageCheckBox_isChecked, false));
        typedArray.recycle();
    }
}
