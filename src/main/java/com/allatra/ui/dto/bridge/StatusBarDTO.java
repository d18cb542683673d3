/*
 * Bridge message with the status bar color and light flag. isLight is a Boolean, so an absent key
 * stays null instead of false.
 */
package com.allatra.ui.dto.bridge;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.ui.views.view.Shade;

public class StatusBarDTO extends CallbackDTO {

    @SerializedName("color")
    public Shade color;

    @SerializedName("isLight")
    public Boolean isLight;

}
