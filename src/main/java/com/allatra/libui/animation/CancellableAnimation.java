/*
 * Declares a single callback for an animation to react to being cancelled.
 */
package com.allatra.libui.animation;

public interface CancellableAnimation {
    void onAnimationCancel();
}
