/*
 * Holds the optional pivot shared by the scale actions, read from the JSON keys pivotX and pivotY.
 */
package com.allatra.libui.actions.scale;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.actions.BaseAction;

public abstract class AbsScale extends BaseAction {
    @SerializedName("pivotX")
    public Float px;
    @SerializedName("pivotY")
    public Float py;
}
