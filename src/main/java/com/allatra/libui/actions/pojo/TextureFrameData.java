/*
 * Holds a sprite sheet's frame list; the constructor starts it empty so callers can add to it
 * without a null check.
 */
package com.allatra.libui.actions.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TextureFrameData {
    @SerializedName("frames")
    public List<Frame> frames;

    public TextureFrameData() {
        frames = new ArrayList<>();
    }
}
