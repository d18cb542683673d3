/*
 * Extends LottieAnimationView with string playback states and with state that survives composition
 * changes. Value callbacks are recorded so setComposition can register them again. Ready listeners
 * queue until a composition is set and run once there. The max frame is remembered so that
 * reattaching to a window can resume a finished animation just before its end.
 */
package com.allatra.ui.views.lottie;

import android.animation.Animator;
import android.content.Context;
import android.util.AttributeSet;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.animation.AnimatorFinishListener;
import com.allatra.ui.animation.AnimatorStartListener;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;

public class LottieView extends LottieAnimationView {
    private List<AnimatorStartListener> startListeners = new ArrayList<>();
    private List<AnimatorFinishListener> finishListeners = new ArrayList<>();
    private List<Action0> animationReadyListeners = new ArrayList<>();
    /**
     * Set by setComposition and never reset in this class, so listeners added after any
     * composition has loaded run at once.
     */
    private boolean isAnimationLoaded = false;
    private List<LottieKeyPathData> keyPathList = new ArrayList<>();

    private String animationPath = "";
    /**
     * Holds the last max frame set, or else the first composition's max frame; onAttachedToWindow
     * reads it.
     */
    private Integer maxFrame;

    public LottieView(Context context) {
        super(context);
    }

    public LottieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LottieView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setState(@AnimationState String state) {
        switch (state) {
            case AnimationState.AnimationStateStart:
                playAnimation();
                break;
            case AnimationState.AnimationStateResume:
                resumeAnimation();
                break;
            case AnimationState.AnimationStatePause:
                pauseAnimation();
                break;
            case AnimationState.AnimationStateStop:
                // Stop is a pause followed by a jump to frame 0; any other value outside the four
                // cases goes to Assertions.fail.
                pauseAnimation();
                setFrame(0);
                break;
            default:
                Assertions.fail("Unknown animation state %s!", state);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // For example, a view reattached idle at frame 60 with maxFrame 60 gets its max set again,
        // moves to frame 59 and resumes.
        if (maxFrame != null && getFrame() >= maxFrame && !isAnimating()) {
            setMaxFrame(maxFrame);
            setFrame(maxFrame - 1);
            resumeAnimation();
        }
    }

    @Override
    public void addAnimatorListener(Animator.AnimatorListener listener) {
        super.addAnimatorListener(listener);
        // Listeners of other types reach super but are not tracked, so the clear methods leave
        // them in place.
        if (listener instanceof AnimatorStartListener) {
            startListeners.add(((AnimatorStartListener) listener));
        } else if (listener instanceof AnimatorFinishListener) {
            finishListeners.add(((AnimatorFinishListener) listener));
        }
    }

    @Override
    public void setAnimation(String animationPath) {
        // Only a different path drops the recorded value callbacks; setting the same path keeps
        // them for restoreKeyPathState.
        if (!animationPath.equals(this.animationPath)) {
            clearKeyPathState();
        }
        this.animationPath = animationPath;
        super.setAnimation(animationPath);
    }

    @Override
    public void setComposition(LottieComposition composition) {
        super.setComposition(composition);
        isAnimationLoaded = true;
        if (maxFrame == null) {
            maxFrame = ((int) getMaxFrame());
        }
        restoreKeyPathState();
        // Queued listeners run once, after the callbacks are restored, and the queue is then
        // emptied.
        for (Action0 listener : animationReadyListeners) {
            listener.call();
        }
        animationReadyListeners.clear();
    }

    @Override
    public <T> void addValueCallback(KeyPath keyPath, T property, LottieValueCallback<T> callback) {
        super.addValueCallback(keyPath, property, callback);
        // Each call appends, so repeated calls for one key path are all registered again on the
        // next composition.
        keyPathList.add(new LottieKeyPathData(keyPath, property, callback));
    }

    @Override
    public void setMaxFrame(int frame) {
        super.setMaxFrame(frame);
        maxFrame = frame;
    }

    public void addOnAnimationReadyListener(Action0 listener) {
        if (isAnimationLoaded) {
            listener.call();
        } else {
            animationReadyListeners.add(listener);
        }
    }

    public void clearStartListeners() {
        for (AnimatorStartListener listener : startListeners) {
            removeAnimatorListener(listener);
        }
        startListeners.clear();
    }

    public void clearFinishListeners() {
        for (AnimatorFinishListener listener : finishListeners) {
            removeAnimatorListener(listener);
        }
        finishListeners.clear();
    }

    public void clearOnReadyListeners() {
        animationReadyListeners.clear();
    }

    private void clearKeyPathState() {
        keyPathList.clear();
    }

    private void restoreKeyPathState() {
        for (LottieKeyPathData keyPathData : keyPathList) {
            // Calling super keeps the recorded callbacks from being appended to keyPathList again
            // while it is being iterated.
            super.addValueCallback(keyPathData.keyPath, keyPathData.property, keyPathData.callback);
        }
    }
}
