/*
 * Natural pixel size shared by loaded bitmaps and vector command batches.
 */
package com.allatra.drawing.platformapi.drawingapi;

public interface ImageResource {
    int getWidth();
    int getHeight();
}
