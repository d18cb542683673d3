package com.allatra.ui.drawables;

import android.graphics.Outline;
import android.graphics.drawable.ColorDrawable;

/**
 * A colour layer that gives no outline, so the view's outline comes from the other layers.
 */
public class OutlinelessDrawable extends ColorDrawable {
    public OutlinelessDrawable(int color) {
        super(color);
    }

    @Override
    public void getOutline(Outline outline) {
    }
}
