/*
 * An animation target that adds each animation to an AnimationSet instead of starting it, so they
 * run together once the set starts.
 */
package com.allatra.libui.animation;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

public class SetTarget extends AnimationTarget<AnimationSet> {

    public SetTarget(View view, AnimationSet target) {
        super(view, target);
    }

    @Override
    public void playAnimation(Animation a) {
        target.addAnimation(a);
    }
}
