/*
 * Gson-mapped settings: a nullable Integer under "default" and a nullable "allowCollapse" flag.
 */
package com.allatra.ui.views.recycler;

import com.google.gson.annotations.SerializedName;

public class SingleExpand {
    @SerializedName("default")
    public Integer  defaultExpanded;
    @SerializedName("allowCollapse")
    public Boolean  allowCollapse;
}
