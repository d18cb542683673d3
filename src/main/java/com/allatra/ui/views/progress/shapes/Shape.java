/*
 * Abstract deserialized shape: generateDrawable builds a fresh drawable, and update applies the
 * same data to one already installed.
 */
package com.allatra.ui.views.progress.shapes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

public abstract class Shape {
    @SerializedName("type")
    public String type;

    public abstract Drawable generateDrawable(Context context);

    public abstract void update(Drawable drawable);
}
