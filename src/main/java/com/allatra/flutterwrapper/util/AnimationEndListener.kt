/*
 * Adapts a lambda to Animator.AnimatorListener, passing only end events on to it; start, repeat
 * and cancel do nothing.
 */
package com.allatra.flutterwrapper.util

import android.animation.Animator

class AnimationEndListener(private val onEnd: (Animator) -> Unit) : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator) {
    }

    /**
     * Android also calls this after a cancel, so onEnd runs for cancelled animations too.
     */
    override fun onAnimationEnd(animation: Animator) {
        onEnd(animation)
    }

    override fun onAnimationCancel(animation: Animator) {
    }

    override fun onAnimationStart(animation: Animator) {
    }
}
