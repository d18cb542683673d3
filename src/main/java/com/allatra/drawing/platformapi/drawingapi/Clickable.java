/*
 * Gives a clickable element its list index, echoed in its callbacks.
 */
package com.allatra.drawing.platformapi.drawingapi;

public interface Clickable {
    void setIndexAtListView(int index);
}
