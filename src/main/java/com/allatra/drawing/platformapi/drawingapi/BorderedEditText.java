/*
 * EditText whose background is rebuilt on every draw from its public radii, fill colour and stroke
 * fields, and whose cursor moves to the end of text set while it has focus.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;
import android.widget.TextView;

public class BorderedEditText extends EditText {

  public float[] radii;
  public int color;
  public int widthStroke = 0;
  public int colorStroke = 0;

  BorderedEditText (Context context) {
    super(context);
  }

  @Override
  public void onDraw (Canvas canvas) {
    super.onDraw(canvas);

    final GradientDrawable borderDrawable = new GradientDrawable();
    borderDrawable.setStroke(this.widthStroke, this.colorStroke);
    // setCornerRadii takes eight values, an x and y pair for each corner.
    borderDrawable.setCornerRadii(this.radii);
    borderDrawable.setColor(this.color);

    this.setBackgroundDrawable(borderDrawable);
  }

  @Override
  public void setText (CharSequence text, TextView.BufferType type) {
    super.setText(text, type);
    if (this.isFocused()) {
      this.setSelection(text.length());
    }
  }
}
