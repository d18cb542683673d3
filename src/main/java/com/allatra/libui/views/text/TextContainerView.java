/*
 * Bordered frame that inflates a layout holding a PercentTextView and forwards the text calls
 * shown here to it. The inner view is looked up once in init, which each constructor calls right
 * after the superclass constructor. Every forwarding method depends on that lookup having found
 * the R.id.text view.
 */
package com.allatra.libui.views.text;

import android.content.Context;
import android.graphics.Typeface;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.method.MovementMethod;
import android.util.AttributeSet;

import com.allatra.libui.R;
import com.allatra.libui.views.framelayout.BorderedFrameLayout;
import com.allatra.libui.views.view.DimensionUnit;

public class TextContainerView extends BorderedFrameLayout implements IText {
    private PercentTextView textView;

    public TextContainerView(@NonNull Context context) {
        super(context);
        init();
    }

    public TextContainerView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public TextContainerView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @Override
    public void setText(CharSequence text) {
        textView.setText(text);
    }

    @Override
    public void setMovementMethod(MovementMethod movementMethod) {
        textView.setMovementMethod(movementMethod);
    }

    @Override
    public void setTextColor(int color) {
        textView.setTextColor(color);
    }

    @Override
    public int getCurrentTextColor() {
        return textView.getCurrentTextColor();
    }

    @Override
    public void setTextSize(DimensionUnit textSize) {
        textView.setTextSize(textSize);
    }

    @Override
    public void setShrinkMode(@ShrinkMode String shrinkMode) {
        textView.setShrinkMode(shrinkMode);
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        textView.setSingleLine(singleLine);
    }

    @Override
    public void setTextGravity(int textGravity) {
        // Sets gravity on the inner view directly, which has the same effect as its
        // setTextGravity.
        textView.setGravity(textGravity);
    }

    @Override
    public void setTypeface(Typeface tf, int style) {
        textView.setTypeface(tf, style);
    }

    @Override
    public TextResource getTextResource() {
        return textView.getTextResource();
    }

    private void init() {
        // Attaches the inflated content to this frame, and the text view is then found among the
        // new children.
        inflate(getContext(), R.layout.text, this);
        textView = findViewById(R.id.text);
    }
}
