/*
 * JSON settings for single-expand mode applied by ListData; a null field leaves the adapter's
 * current value.
 */
package com.allatra.libui.views.recycler;

import com.google.gson.annotations.SerializedName;

public class SingleExpand {

    @SerializedName("allowCollapse")
    public Boolean allowCollapse;

    @SerializedName("default")
    public Integer defaultExpanded;

}
