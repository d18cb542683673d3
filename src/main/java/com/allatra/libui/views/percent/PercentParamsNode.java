/*
 * Per-child percent layout settings: DimensionUnit fields that PercentHelper resolves against the
 * parent or child size, plus the aspect ratio, pivots, gravity and a content-size flag. The
 * defaults apply no margins, padding, clamp, aspect step or translation. parse overwrites only the
 * attributes it reads from the PercentLayoutParams styleable.
 */
package com.allatra.libui.views.percent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;

import com.allatra.libui.R;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.view.DimensionUnit;

public class PercentParamsNode {

    // width, height
    public DimensionUnit percent_width = new DimensionUnit(100f);
    public DimensionUnit percent_height = new DimensionUnit(100f);

    // min, max
    public DimensionUnit min_width = new DimensionUnit(0f);
    public DimensionUnit min_height = new DimensionUnit(0f);
    /**
     * Float.MAX_VALUE as the maximum makes the upper clamp in PercentHelper a no-op by default.
     */
    public DimensionUnit max_width = new DimensionUnit(Float.MAX_VALUE);
    public DimensionUnit max_height = new DimensionUnit(Float.MAX_VALUE);

    // margins
    public DimensionUnit margin_left = new DimensionUnit(0f);
    public DimensionUnit margin_top = new DimensionUnit(0f);
    public DimensionUnit margin_right = new DimensionUnit(0f);
    public DimensionUnit margin_bottom = new DimensionUnit(0f);

    // padding
    public DimensionUnit padding_left = new DimensionUnit(0f);
    public DimensionUnit padding_top = new DimensionUnit(0f);
    public DimensionUnit padding_right = new DimensionUnit(0f);
    public DimensionUnit padding_bottom = new DimensionUnit(0f);

    // crop of blank space
    public DimensionUnit aspect_ratio_x;
    public DimensionUnit aspect_ratio_y;

    // aspect_ratio
    public float aspect_ratio = -1f;
    public float pivot_x = .5f;
    public float pivot_y = .5f;

    /**
     * Translation uses an explicit px unit with a value of zero.
     */
    public DimensionUnit translate_x = new DimensionUnit(0, "px");
    public DimensionUnit translate_y = new DimensionUnit(0, "px");

    /**
     * Zero until setupDefaultGravity or a setGravity implementation assigns it.
     */
    public int gravity = 0;
    public boolean useContentSize = false;

    public void parse(Context c, AttributeSet attrs) {
        // Min, max, padding, translation and gravity are not read here and keep their current
        // values.
        TypedArray a = c.obtainStyledAttributes(attrs, R.styleable.PercentLayoutParams);

        // size
        this.percent_width = UIUtils.parseFromAttrs(a, R.styleable.PercentLayoutParams_percent_width, 100f);
        this.percent_height = UIUtils.parseFromAttrs(a, R.styleable.PercentLayoutParams_percent_height, 100f);

        // margins
        this.margin_left = UIUtils.parseFromAttrs(a, R.styleable.PercentLayoutParams_margin_left, 0f);
        this.margin_top = UIUtils.parseFromAttrs(a, R.styleable.PercentLayoutParams_margin_top, 0f);
        this.margin_right = UIUtils.parseFromAttrs(a, R.styleable.PercentLayoutParams_margin_right, 0f);
        this.margin_bottom = UIUtils.parseFromAttrs(a, R.styleable.PercentLayoutParams_margin_bottom, 0f);

        // aspect ratio
        this.aspect_ratio = a.getFloat(R.styleable.PercentLayoutParams_aspect_ratio, -1f);
        this.aspect_ratio_x = UIUtils.parseFromAttrs(a, R.styleable.PercentLayoutParams_aspect_ratio_x);
        this.aspect_ratio_y = UIUtils.parseFromAttrs(a, R.styleable.PercentLayoutParams_aspect_ratio_y);

        // pivots
        this.pivot_x = a.getFloat(R.styleable.PercentLayoutParams_rotation_pivot_x, .5f);
        this.pivot_y = a.getFloat(R.styleable.PercentLayoutParams_rotation_pivot_y, .5f);

        this.useContentSize = a.getBoolean(R.styleable.PercentLayoutParams_useContentSize, false);

        // The TypedArray must be recycled once all reads are done.
        a.recycle();
    }

    public void setupDefaultGravity(PercentParams params) {
        // Goes through the params' setter so implementations can mirror the value into their own
        // gravity field as well as this node.
        params.setGravity(Gravity.LEFT | Gravity.TOP);
    }

}
