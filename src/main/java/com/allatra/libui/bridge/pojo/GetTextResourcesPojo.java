/*
 * Payload naming a screen by screenId, plus the inherited callback name.
 */
package com.allatra.libui.bridge.pojo;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class GetTextResourcesPojo extends CallbackPojo {

    @SerializedName("screenId")
    public String screenId;
}
