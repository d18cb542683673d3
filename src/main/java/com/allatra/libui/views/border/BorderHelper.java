/*
 * Gives a Bordered view its border behaviour. setBorder and setBackgroundColor store state and
 * rebuild the border's paths and background drawable through updatePaths. The view's draw pass
 * calls dispatchDraw, which clips its content to the border and paints the stroke over it.
 */
package com.allatra.libui.views.border;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.view.Shade;

import rx.functions.Action1;

public class BorderHelper {

  private final Bordered view;
  private Border border;
  private Shade bgColor;


  public BorderHelper(Bordered view) {
    this.view = view;
  }

  /**
   * When only one of the stored and incoming borders is null, the stored one is replaced by a
   * default-initialised copy. Passing null therefore leaves a zero-width border in place, not
   * null, and paths are rebuilt only for a non-null argument.
   */
  public void setBorder(Border border) {
    if (this.border == null && border == null) {
      return;
    }
    if (this.border == null || border == null) {
      this.border = new Border(border);
      this.border.defaultInit();
    } else {
      this.border.updateBorder(border);
    }

    if (border != null) {
      updatePaths(view.getLayoutParams().width, view.getLayoutParams().height);
    }
  }

  public Border getBorder() {
    return border;
  }

  public void setBackgroundColor(Shade bgColor) {
    this.bgColor = bgColor;
    if (this.border == null) {
      UIUtils.setBackgroundColor((View) view, bgColor);
    } else {
      // With a border, the color has to go into the generated drawable, so the paths are rebuilt.
      updatePaths(view.getLayoutParams().width, view.getLayoutParams().height);
    }
  }

  public Shade getBackgroundColor() {
    return bgColor != null ? bgColor : new Shade(0.0f, 255.0f, 255.0f, 255.0f);
  }

  public void updatePaths(int width, int height) {
    // Negative layout sizes such as MATCH_PARENT or WRAP_CONTENT are not real pixel sizes, so
    // nothing is built until real sizes arrive.
    if (border == null || (width < 0 || height < 0)) {
      return;
    }
    if (this.view.getLayerType() == View.LAYER_TYPE_NONE && view.getAlpha() < 1.0f) {
      this.view.setLayerType(View.LAYER_TYPE_HARDWARE, null);
    }

    border.generatePaths(width, height);
    Drawable drawable = border.generateDrawable(bgColor != null ? bgColor.getDec() : Color.TRANSPARENT);

    UIUtils.setBackgroundDrawable((View) view, drawable);
    // The rounded drawable now carries the color, so the plain background color is cleared.
    UIUtils.setBackgroundColor((View) view, new Shade(Color.TRANSPARENT));
  }

  public void dispatchDraw(Canvas canvas, Action1<Canvas> drawPartial) {
    // Children are drawn inside the clip, and the stroke is drawn only after the canvas is
    // restored so it lies over them unclipped.
    if (border != null && border.shouldClip) {
      canvas.save();
      if (border.getClipPath() != null) {
        canvas.clipPath(border.getClipPath());
      }
      drawPartial.call(canvas);
      canvas.restore();
      if (border.width.size > 0) {
        canvas.drawPath(border.getPath(), border.getPaint());
      }
    } else {
      drawPartial.call(canvas);
    }
  }
}
