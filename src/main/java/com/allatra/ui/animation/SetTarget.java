/*
 * Plays an animation by adding it to the wrapped AnimationSet rather than starting it on a view.
 */
package com.allatra.ui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public class SetTarget
        extends AnimationTarget<AnimationSet> {

    public SetTarget(View view, AnimationSet set) {
        super(view, set);
    }

    @Override
    public void playAnimation(Animation animation) {
        target.addAnimation(animation);
    }
}
