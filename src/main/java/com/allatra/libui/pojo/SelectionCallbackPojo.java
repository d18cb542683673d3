package com.allatra.libui.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Extends the callback payload with a selection id and a selection value.
 */
public class SelectionCallbackPojo extends CallbackPojo {
    @SerializedName("selection_id")
    public String selection_id;
    @SerializedName("selection")
    public String selection;
}
