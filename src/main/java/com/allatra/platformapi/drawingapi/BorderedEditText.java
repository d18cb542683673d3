/*
 * Provides an EditText whose background is a rounded rectangle built from its public stroke width,
 * stroke colour, fill colour and corner radii fields. When text is set while the field has focus,
 * the cursor moves to the end.
 */
package com.allatra.platformapi.drawingapi;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;
import android.widget.TextView;

public class BorderedEditText extends EditText
{
	BorderedEditText(Context context)
	{
		super(context);
	}

	@Override
	public void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);

		// The background drawable is rebuilt after every draw, so changes to the fields appear on
		// a later draw.
		GradientDrawable gradientDrawable = new GradientDrawable();
		gradientDrawable.setStroke(this.widthStroke, this.colorStroke);
		gradientDrawable.setCornerRadii(this.radii);
		gradientDrawable.setColor(this.color);
		this.setBackgroundDrawable(gradientDrawable);
	}

	@Override
	public void setText(CharSequence text, TextView.BufferType type)
	{
		super.setText(text, type);
		
		if (isFocused())
			setSelection(text.length());
	}
	
	public int widthStroke = 0;
	public int colorStroke = 0;
	public int color;
	public float[] radii;
}
