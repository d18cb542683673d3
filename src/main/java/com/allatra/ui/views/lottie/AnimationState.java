/*
 * String states that LottieView.setState accepts; the annotation is retained in source only and
 * marks that method's parameter.
 */
package com.allatra.ui.views.lottie;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface AnimationState {
    String AnimationStatePause = "pause";
    String AnimationStateResume = "resume";
    String AnimationStateStart = "start";
    String AnimationStateStop = "stop";
    String AnimationStateNone = "";
}
