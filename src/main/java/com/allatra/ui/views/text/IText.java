/*
 * Common operations for text views, with size given as a DimensionUnit and content read back as a
 * TextResource. getTag, setTag and getContext match Android View's signatures, so View subclasses
 * satisfy them without extra code.
 */
package com.allatra.ui.views.text;

import android.content.Context;
import android.graphics.Typeface;

import com.allatra.ui.views.view.DimensionUnit;

public interface IText {
    void setText(CharSequence text);

    void setTextColor(int argb);

    int getCurrentTextColor();

    void setTextSize(DimensionUnit rawTextSize);

    void setShrinkMode(String shrinkMode);

    void setSingleLine(boolean singleLine);

    void setTextGravity(int gravity);

    void setTypeface(Typeface typeface, int i);

    Object getTag(int identifier);

    void setTag(int identifier, Object object);

    void linkify();

    void notifyLinkClicked(String tag);

    TextResource getTextResource();

    Context getContext();
}
