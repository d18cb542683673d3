/*
 * Hook an animation implements to react when it is cancelled.
 */
package com.allatra.ui.animation;

public interface CancellableAnimation {
    void onAnimationCancel();
}
