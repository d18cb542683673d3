/*
 * The common text-view contract used by data injectors, so a plain field and a container wrapping
 * one are configured the same way. getContext, getTag and setTag match View's own methods, so View
 * subclasses satisfy them without extra code.
 */
package com.allatra.libui.views.text;

import android.content.Context;
import android.graphics.Typeface;
import android.text.method.MovementMethod;

import com.allatra.libui.views.view.DimensionUnit;

public interface IText {
    int getCurrentTextColor();

    void setMovementMethod(MovementMethod method);

    void setTextColor(int color);

    /**
     * Takes a unit rather than a float, so an implementation can resolve relative sizes against
     * its own height.
     */
    void setTextSize(DimensionUnit textSize);

    void setShrinkMode(String shrinkMode);

    void setSingleLine(boolean singleLine);

    void setTextGravity(int gravity);

    void setTypeface(Typeface tf, int style);

    Context getContext();

    TextResource getTextResource();

    void setText(CharSequence text);

    Object getTag(int key);

    void setTag(int key, Object tag);
}
