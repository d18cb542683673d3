/*
 * Gson payload for a text event, adding the text to the common event fields.
 */
package com.allatra.ui.dto;

import com.google.gson.annotations.SerializedName;

public class TextCallbackPojo extends UIEventCallbackPojo {

    @SerializedName("text")
    public String text;

}
