/*
 * Base for progress shape descriptions. Each kind either builds a new drawable for a view or
 * applies its settings to an existing drawable of its kind, and is tagged with a type string.
 */
package com.allatra.libui.views.progress.shapes;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.gson.annotations.SerializedName;

public abstract class Shape {

    @SerializedName("type")
    public String type;

    public abstract Drawable generateDrawable(Context context);

    public abstract void update(Drawable drawable);
}
