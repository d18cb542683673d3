/*
 * Declares one method through which an Image becomes a view's background.
 */
package com.allatra.drawing.platformapi.drawingapi;

public interface IBackground {
    void setBackgroundImage(Image image);
}
