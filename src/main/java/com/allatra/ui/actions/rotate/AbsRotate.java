/*
 * Shared base for rotate actions. It holds the JSON-supplied angle and an optional pivot.
 * Subclasses call injectPivot first to write that pivot into the view's percent layout params,
 * then start their rotation.
 */
package com.allatra.ui.actions.rotate;

import android.view.View;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.actions.BaseAction;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.percent.PercentParams;

public abstract class AbsRotate extends BaseAction {
    @SerializedName("angle")
    public float angle;
    @SerializedName("pivotX")
    public Float pivotX;
    @SerializedName("pivotY")
    public Float pivotY;

    /**
     * The view's layout params must be PercentParams, or the cast throws ClassCastException. A
     * null pivot leaves the stored percent pivot unchanged. The measured size passed on is zero
     * for a view not yet measured.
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
