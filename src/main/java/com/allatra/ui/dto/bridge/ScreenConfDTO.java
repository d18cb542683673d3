/*
 * Bridge message with the screen's width, height, dpi and scale; these primitive fields read as 0
 * when their key is absent.
 */
package com.allatra.ui.dto.bridge;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.bridge.dto.CallbackDTO;

@SuppressWarnings("unused")
public class ScreenConfDTO extends CallbackDTO {

    @SerializedName("width")
    public int width;

    @SerializedName("height")
    public int height;

    @SerializedName("dpi")
    public int dpi;

    @SerializedName("scale")
    public float scale;

}
