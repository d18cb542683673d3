/*
 * Plays an animation directly on the wrapped view, calling fixZeroSizeIssue before startAnimation.
 */
package com.allatra.ui.animation;

import android.view.View;
import android.view.animation.Animation;

import com.allatra.ui.utils.AnimationUtils;

public class ViewTarget
        extends AnimationTarget<View> {

    public ViewTarget(View view) {
        // The same view is passed both as the owner and as the animation target.
        super(view, view);
    }

    @Override
    public void playAnimation(Animation animation) {
        AnimationUtils.fixZeroSizeIssue(view);
        target.startAnimation(animation);
    }
}
