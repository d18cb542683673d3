/*
 * Payload naming an edit text by id, read from JSON key editTextId.
 */
package com.allatra.libui.bridge.pojo;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class ShowKeyboardPojo extends CallbackPojo {

    @SerializedName("editTextId")
    public String target;
}
