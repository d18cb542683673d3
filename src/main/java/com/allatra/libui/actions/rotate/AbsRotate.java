/*
 * Base for the rotate actions. It holds the angle and optional pivot read from JSON, and
 * injectPivot writes that pivot into the view's percent layout params before a subclass starts its
 * rotation.
 */
package com.allatra.libui.actions.rotate;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.actions.BaseAction;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.percent.PercentParams;

public abstract class AbsRotate extends BaseAction {

    @SerializedName("angle")
    public float angle;
    @SerializedName("pivotX")
    public Float pivotX;
    @SerializedName("pivotY")
    public Float pivotY;

    /**
     * The view's layout params must be PercentParams or the cast throws ClassCastException. A null
     * pivotX or pivotY leaves the existing value, and the pivots are then updated from the view's
     * measured size.
     */
    void injectPivot(View view) {
        PercentParams params = (PercentParams) view.getLayoutParams();
        if (pivotX != null) {
            params.percent().pivot_x = pivotX;
        }
        if (pivotY != null) {
            params.percent().pivot_y = pivotY;
        }
        UIUtils.updatePivots(view, view.getMeasuredWidth(), view.getMeasuredHeight());
    }
}
