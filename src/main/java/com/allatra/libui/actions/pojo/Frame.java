/*
 * Holds the source rectangle of one sprite-sheet frame, read from JSON under "frame" or built from
 * coordinates, and turns it into a ViewPort.
 */
package com.allatra.libui.actions.pojo;

import com.google.gson.annotations.SerializedName;
import com.allatra.libui.views.view.ViewPort;

public class Frame {

    @SerializedName("frame")
    public FrameViewPort frameViewPort;

    public Frame(float x, float y, float w, float h) {
        frameViewPort = new FrameViewPort();

        frameViewPort.x = x;
        frameViewPort.y = y;
        frameViewPort.w = w;
        frameViewPort.h = h;
    }

    /**
     * With this constructor frameViewPort stays null until it is filled, and getViewPort needs it
     * set.
     */
    public Frame() {
    }

    public ViewPort getViewPort() {
        return new ViewPort(frameViewPort.x, frameViewPort.y, frameViewPort.w, frameViewPort.h);
    }
}
