/*
 * Counts from one int to another over the animation and writes each value into an IText through a
 * format mask.
 */
package com.allatra.ui.animation;

import android.view.animation.Transformation;

import com.allatra.ui.views.text.IText;

public class CountAnimation extends BaseAnimation {
    private final IText textView;
    private final String mask;
    private final int from;
    private final int to;

    public CountAnimation(IText textView, String mask, int from, int to) {
        super();

        this.textView = textView;
        this.mask = mask;
        this.from = from;
        this.to = to;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        // The cast truncates toward zero: from 0 to 10 at t 0.55 gives 5.5 and shows 5, while t 1
        // shows 10.
        final int count = (int) (from + (interpolatedTime * (to - from)));
        // mask must hold a format for one integer, such as %d, because String.format receives only
        // count.
        textView.setText(String.format(mask, count));
    }
}
