/*
 * Gson payload for a selection event, adding the selected value and its selection_id to the common
 * event fields.
 */
package com.allatra.ui.dto;

import com.google.gson.annotations.SerializedName;

public class SelectionCallbackPojo extends UIEventCallbackPojo {
    @SerializedName("selection")
    public String selection;
    @SerializedName("selection_id")
    public String selection_id;
}
