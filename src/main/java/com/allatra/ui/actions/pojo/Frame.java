/*
 * One sprite sheet cell: a texture rectangle read from JSON under "frame" or built from x, y, w
 * and h.
 */
package com.allatra.ui.actions.pojo;

import com.google.gson.annotations.SerializedName;
import com.allatra.ui.views.view.ViewPort;

public class Frame {
    @SerializedName("frame")
    public FrameViewPort frameViewPort;

    public Frame() {
    }

    public Frame(final float x, final float y, final float w, final float h) {
        frameViewPort = new FrameViewPort();
        frameViewPort.x = x;
        frameViewPort.y = y;
        frameViewPort.w = w;
        frameViewPort.h = h;
    }

    public ViewPort getViewPort() {
        // Builds a new ViewPort on each call; frameViewPort must already be set by the
        // four-argument constructor or by deserialization.
        return new ViewPort(frameViewPort.x, frameViewPort.y, frameViewPort.w, frameViewPort.h);
    }
}
