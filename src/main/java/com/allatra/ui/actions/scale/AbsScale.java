/*
 * Base for scale actions, holding optional JSON pivot values that subclasses pass to
 * ScaleAnimation.Builder.
 */
package com.allatra.ui.actions.scale;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.actions.BaseAction;

public abstract class AbsScale extends BaseAction {
    @SerializedName("pivotX")
    public Float px;
    @SerializedName("pivotY")
    public Float py;
}
