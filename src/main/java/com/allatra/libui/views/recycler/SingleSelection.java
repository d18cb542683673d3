/*
 * JSON description of one single-selection group, handed to the adapter as a list by ListData.
 */
package com.allatra.libui.views.recycler;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SingleSelection {

    @SerializedName("allowDeselection")
    public Boolean allowDeselection = false;

    @SerializedName("default")
    public List<Integer> defaultSelection;

    @SerializedName("templateId")
    public List<String> templateId;

    @SerializedName("viewId")
    public String viewId;

}
