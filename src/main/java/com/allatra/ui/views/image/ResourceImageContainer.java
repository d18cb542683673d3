/*
 * Lets ImageData reach the image view inside any container that implements it.
 */
package com.allatra.ui.views.image;

public interface ResourceImageContainer {
    ResourceImageView getResourceImageView();
}
