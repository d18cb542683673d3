/*
 * Gson-mapped single-selection config read by StateKeeper: template ids, one view id, whether
 * deselection is allowed and optional default indexes.
 */
package com.allatra.ui.views.recycler;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class SingleSelection {
    @SerializedName("templateId")
    public List<String> templateId;
    @SerializedName("viewId")
    public String       viewId;
    @SerializedName("allowDeselection")
    public Boolean      allowDeselection = false;
    @SerializedName("default")
    public List<Integer> defaultSelection; // null for none
}
