/*
 * Pairs a view with a typed target object. Actions either animate view() directly or hand an
 * Animation to playAnimation, whose subclass decides how it is run.
 */
package com.allatra.ui.animation;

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

    public View view() {
        return view;
    }

    public abstract void playAnimation(Animation animation);
}
