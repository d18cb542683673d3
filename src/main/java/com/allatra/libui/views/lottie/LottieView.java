package com.allatra.libui.views.lottie;

import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;

public class LottieView extends LottieAnimationView {
    public LottieView(Context context) {
        super(context);
    }

    public LottieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LottieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Maps a state string to a LottieAnimationView call: pause, resume or play from the start. Any
     * other value does nothing. state must be non-null, because a switch on a null String throws
     * NullPointerException.
     */
    public void setState(@AnimationState String state) {
        switch (state) {
            case AnimationState.AnimationStatePause:
                pauseAnimation();
                break;
            case AnimationState.AnimationStateResume:
                resumeAnimation();
                break;
            case AnimationState.AnimationStateStart:
                playAnimation();
        }
    }
}
