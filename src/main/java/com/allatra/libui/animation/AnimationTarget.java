/*
 * Pairs a view with a related object of type T. Actions read view() to build their animations and
 * hand them to playAnimation, and each subclass defines how an animation is played.
 */
package com.allatra.libui.animation;

import android.view.View;
import android.view.animation.Animation;

public abstract class AnimationTarget<T> {
    protected final T target;
    protected final View view;

    public AnimationTarget(View view, T target) {
        this.view = view;
        this.target = target;
    }

    public T getTarget() {
        return target;
    }

    public abstract void playAnimation(Animation animation);

    public View view() {
        return view;
    }
}
