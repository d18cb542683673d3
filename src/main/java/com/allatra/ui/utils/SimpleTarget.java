/*
 * Fixed-size Glide target for Drawables. Subclasses supply onResourceReady, and clearing a load
 * needs no action because the target holds no drawable.
 */
package com.allatra.ui.utils;

import android.graphics.drawable.Drawable;

import androidx.annotation.Nullable;

import com.bumptech.glide.request.target.CustomTarget;

public abstract class SimpleTarget extends CustomTarget<Drawable> {
    public SimpleTarget(int width, int height) {
        super(width, height);
    }

    @Override
    public void onLoadCleared(@Nullable Drawable placeholder) {
        // Do nothing
    }
}
