/*
 * Holds the ordered list of sprite sheet frames.
 */
package com.allatra.ui.actions.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TextureFrameData {
    @SerializedName("frames")
    public List<Frame> frames;

    public TextureFrameData() {
        // Starts with an empty list so SpriteSheet can test isEmpty and add generated frames
        // without a null check.
        frames = new ArrayList<>();
    }
}
