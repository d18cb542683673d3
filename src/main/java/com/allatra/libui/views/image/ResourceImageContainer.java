/*
 * Gives data injection access to the ResourceImageView held inside any container view.
 */
package com.allatra.libui.views.image;

public interface ResourceImageContainer {
    ResourceImageView getResourceImageView();
}
