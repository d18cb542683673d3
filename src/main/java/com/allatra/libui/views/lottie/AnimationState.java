/*
 * String constants for Lottie playback commands; the StringDef lets lint check @AnimationState
 * arguments, such as those passed to LottieView.setState.
 */
package com.allatra.libui.views.lottie;

import android.support.annotation.StringDef;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@StringDef({AnimationState.AnimationStatePause, AnimationState.AnimationStateResume,
        AnimationState.AnimationStateStart, AnimationState.AnimationStateNone})
@Retention(RetentionPolicy.SOURCE)
public @interface AnimationState {
    String AnimationStatePause = "pause";
    String AnimationStateResume = "resume";
    String AnimationStateStart = "start";
    String AnimationStateNone = "";
}
