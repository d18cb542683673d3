/*
 * Counts an integer shown in a text view from one value to another, formatting the number on each
 * frame with a mask.
 */
package com.allatra.libui.animation;

import android.view.animation.Transformation;

import com.allatra.libui.views.text.IText;

public class CountAnimation extends BaseAnimation {
    private final IText textView;
    private final int from;
    private final int to;
    private final String mask;

    public CountAnimation(IText textView, String mask, int from, int to) {
        this.textView = textView;
        this.mask = mask;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // The cast truncates toward zero, so from 0 to 10 at 0.55 gives 5, and the final value
        // appears only at interpolatedTime 1. mask must accept one integer argument, such as %d.
        int value = (int) (from + (to - from) * interpolatedTime);
        textView.setText(String.format(mask, value));
    }
}
