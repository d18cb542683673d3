/*
 * Holds one view's percent layout settings with their defaults and can fill them from XML
 * attributes. PercentHelper reads these fields on every recalculation, so changing a default
 * affects every view that leaves the attribute unset. Sizes, margins, padding and translation are
 * DimensionUnit values resolved later against a base size.
 */
package com.allatra.ui.views.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;

import com.allatra.ui.R;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.view.DimensionUnit;

public class PercentParamsNode {
    /**
     * PercentHelper compares this field to Gravity constants; setupDefaultGravity writes to the
     * params, not to this field.
     */
    public int gravity;

    // main params
    public DimensionUnit percent_width = new DimensionUnit(100f);
    public DimensionUnit percent_height = new DimensionUnit(100f);

    // size constraints
    public DimensionUnit min_width = new DimensionUnit(0f, "px");
    public DimensionUnit min_height = new DimensionUnit(0f, "px");

    /**
     * Float.MAX_VALUE means no effective upper clamp in PercentHelper.
     */
    public DimensionUnit max_width = new DimensionUnit(Float.MAX_VALUE, "px");
    public DimensionUnit max_height = new DimensionUnit(Float.MAX_VALUE, "px");

    // margins
    public DimensionUnit margin_left = new DimensionUnit(0f);
    public DimensionUnit margin_top = new DimensionUnit(0f);
    public DimensionUnit margin_right = new DimensionUnit(0f);
    public DimensionUnit margin_bottom = new DimensionUnit(0f);

    //padding
    public DimensionUnit padding_left = new DimensionUnit(0f);
    public DimensionUnit padding_top = new DimensionUnit(0f);
    public DimensionUnit padding_right = new DimensionUnit(0f);
    public DimensionUnit padding_bottom = new DimensionUnit(0f);

    // aspect ratio - to override width/height percent
    public float aspect_ratio = -1;
    public DimensionUnit aspect_ratio_x;
    public DimensionUnit aspect_ratio_y;

    /**
     * Fractions with a default of 0.5, read from the rotation_pivot attributes.
     */
    public float pivot_x = 0.5f;
    public float pivot_y = 0.5f;

    public DimensionUnit translate_x = new DimensionUnit(0, "px");
    public DimensionUnit translate_y = new DimensionUnit(0, "px");

    /**
     * Read from the useContentSize attribute, default false.
     */
    public boolean useContentSize = false;

    /**
     * Reads sizes, margins, aspect ratio, pivots and useContentSize. Min/max, padding and
     * translate keep their field defaults. The TypedArray is recycled at the end.
     */
    public void parse(Context context, AttributeSet attributeSet) {
        TypedArray array = context.obtainStyledAttributes(attributeSet, R.styleable.PercentLayoutParams);

        percent_width = UIUtils.parseFromAttrs(array, R.styleable.PercentLayoutParams_percent_width, 100f);
        percent_height = UIUtils.parseFromAttrs(array, R.styleable.PercentLayoutParams_percent_height, 100f);

        margin_left = UIUtils.parseFromAttrs(array, R.styleable.PercentLayoutParams_margin_left, 0f);
        margin_top = UIUtils.parseFromAttrs(array, R.styleable.PercentLayoutParams_margin_top, 0f);
        margin_right = UIUtils.parseFromAttrs(array, R.styleable.PercentLayoutParams_margin_right, 0f);
        margin_bottom = UIUtils.parseFromAttrs(array, R.styleable.PercentLayoutParams_margin_bottom, 0f);

        // When the attribute is absent, -1 keeps the aspect step off.
        aspect_ratio = array.getFloat(R.styleable.PercentLayoutParams_aspect_ratio, -1);
        aspect_ratio_x = UIUtils.parseFromAttrs(array, R.styleable.PercentLayoutParams_aspect_ratio_x);
        aspect_ratio_y = UIUtils.parseFromAttrs(array, R.styleable.PercentLayoutParams_aspect_ratio_y);

        pivot_x = array.getFloat(R.styleable.PercentLayoutParams_rotation_pivot_x, 0.5f);
        pivot_y = array.getFloat(R.styleable.PercentLayoutParams_rotation_pivot_y, 0.5f);

        useContentSize = array.getBoolean(R.styleable.PercentLayoutParams_useContentSize, false);
        array.recycle();
    }

    /**
     * Writes LEFT|TOP to the given params.
     */
    public void setupDefaultGravity(PercentParams params) {
        params.setGravity(Gravity.LEFT | Gravity.TOP);
    }
}
