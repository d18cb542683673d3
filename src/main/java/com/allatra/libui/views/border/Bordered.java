/*
 * Lists the View methods a bordered view must expose. The signatures match android.view.View, so a
 * View subclass satisfies them directly, and BorderHelper casts its Bordered to View.
 */
package com.allatra.libui.views.border;

import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.view.ViewGroup;

public interface Bordered {

  BorderHelper getBorderHelper();


  void setBackground(Drawable background);

  void setLayerType(int layerType, @Nullable Paint paint);

  int getLayerType();

  float getAlpha();

  ViewGroup.LayoutParams getLayoutParams();

  void setBackgroundColor(@ColorInt int color);

  void invalidate();
}
