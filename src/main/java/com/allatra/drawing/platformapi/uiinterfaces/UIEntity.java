/*
 * Defines the shared contract for drawable UI elements: position, pixel size, alpha, rotation,
 * color, parent and web view access, and removal notification. Implementations convert float sizes
 * to pixels and report aspect-ratio shifts.
 */
package com.allatra.drawing.platformapi.uiinterfaces;

import android.view.ViewParent;
import android.webkit.WebView;

public interface UIEntity {
    void invalidate();
    int getRenderApiVersion();

    float getX();
    float getY();
    int getWidthInPx();
    int getHeightInPx();
    void setAlpha(float alpha);
    float getAlpha();
    float getRotation();
    void setRotation(float degrees);
    void setColor(int color);
    int getColor();
    void setSize(int width, int height, boolean adjustViewBounds);
    void addOnWillRemoveListener(RemoveViewListener l);

    int getAspectRatioShiftY();
    int getAspectRatioShiftX();

    void setPosition(int x, int y);

    ViewParent getParent();

    int convertToPixelWidth(float width);
    int convertToPixelHeight(float height);

    /**
     * Callback registered through addOnWillRemoveListener; it receives the entity being removed.
     */
    interface RemoveViewListener {
        void onWillRemove(UIEntity view);
    }

    WebView getWebView();
}
