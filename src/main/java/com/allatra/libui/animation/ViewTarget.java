/*
 * An animation target that starts animations on its own view, after calling
 * AnimationUtils.fixZeroSizeIssue on that view.
 */
package com.allatra.libui.animation;

import android.view.View;
import android.view.animation.Animation;

import com.allatra.libui.utils.AnimationUtils;

public class ViewTarget extends AnimationTarget<View> {

    public ViewTarget(View view) {
        super(view, view);
    }

    @Override
    public void playAnimation(Animation a) {
        AnimationUtils.fixZeroSizeIssue(view);
        target.startAnimation(a);
    }
}
