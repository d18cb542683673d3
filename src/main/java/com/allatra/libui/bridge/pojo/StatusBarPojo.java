/*
 * Payload for setupStatusBar; the color and the boxed isLight stay null when absent, and null
 * leaves that setting unchanged.
 */
package com.allatra.libui.bridge.pojo;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.views.view.Shade;

@SuppressWarnings("unused")
public class StatusBarPojo extends CallbackPojo {

    @SerializedName("color")
    public Shade color;

    @SerializedName("isLight")
    public Boolean isLight;
}
