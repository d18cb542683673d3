/*
 * Holds Gson-deserialized Lottie settings and applies them to a LottieView after the base ViewData
 * injection. The settings cover the file, looping, playback state, delayed start, frame range and
 * per-layer colours. Each field is optional and is skipped when null, or for colorFilters when
 * empty. Frame limits wait for the composition through ready listeners. Colour callbacks are
 * recorded by LottieView and applied again when a composition loads.
 */
package com.allatra.ui.views.lottie;

import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;

import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.CollectionUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.views.view.Shade;
import com.allatra.ui.views.view.ViewData;

import java.util.Map;

public class LottieData extends ViewData {
    @SerializedName("filePath")
    public String filePath;
    @SerializedName("loop")
    public Boolean loop;
    @SerializedName("state")
    public String state;
    @SerializedName("startDelayed")
    public Float startDelayed;
    @SerializedName("minFrame")
    public Integer minFrame;
    @SerializedName("maxFrame")
    public Integer maxFrame;
    @SerializedName("colorFilters")
    public Map<String, Shade> colorFilters;

    @Override
    public void injectData(ViewGroup rootView, View view) {
        super.injectData(rootView, view);
        if (Assertions.assertInstanceOf(view, LottieView.class)) {
            return;
        }
        LottieView animation = (LottieView) view;
        // The file is set before the colour filters because LottieView.setAnimation with a new
        // path clears recorded value callbacks; in this order the filters added later survive and
        // are applied again on load.
        injectLoop(animation);
        injectAnimation(animation);
        injectState(animation);
        injectStartDelayed(animation);
        injectMinMaxFrames(animation);
        injectColorFilters(animation);
    }

    private void injectStartDelayed(LottieView animation) {
        // For example, 1.5 posts a start after 1500 ms through a Handler on the calling thread's
        // looper, independent of any state applied just before.
        if (startDelayed == null) {
            return;
        }
        // startDelayed is given in seconds
        new Handler().postDelayed(() -> animation.setState(AnimationState.AnimationStateStart), (long) (startDelayed * 1000.0F));
    }

    public void injectColorFilters(LottieView animation) {
        if (CollectionUtils.isEmpty(colorFilters)) {
            return;
        }
        // Each key is split on dots into KeyPath segments, so "Layer.Group.Fill" becomes three
        // parts. The same colour is applied as both the fill COLOR and the STROKE_COLOR.
        for (Map.Entry<String, Shade> color : colorFilters.entrySet()) {
            animation.addValueCallback(
                    new KeyPath(color.getKey().split("\\.")),
                    LottieProperty.COLOR,
                    new LottieValueCallback<>(color.getValue().getDec()));
            animation.addValueCallback(
                    new KeyPath(color.getKey().split("\\.")),
                    LottieProperty.STROKE_COLOR,
                    new LottieValueCallback<>(color.getValue().getDec()));
        }
    }

    private void injectMinMaxFrames(LottieView animation) {
        // When both bounds are present a single setMinAndMaxFrame call sets the range; otherwise
        // each present bound is set on its own. Every case waits until the composition is ready.
        if (minFrame != null && maxFrame != null) {
            animation.addOnAnimationReadyListener(() -> animation.setMinAndMaxFrame(minFrame, maxFrame));
        } else {
            if (minFrame != null) {
                animation.addOnAnimationReadyListener(() -> animation.setMinFrame(minFrame));
            }
            if (maxFrame != null) {
                animation.addOnAnimationReadyListener(() -> animation.setMaxFrame(maxFrame));
            }
        }
    }

    private void injectState(LottieView animation) {
        if (state == null) {
            return;
        }
        animation.setState(state);
    }

    private void injectLoop(LottieView animation) {
        if (loop == null) {
            return;
        }
        // true maps to Animation.INFINITE repeats; false gives 0 repeats, so the animation plays
        // once.
        animation.setRepeatCount(loop ? Animation.INFINITE : 0);
    }

    public void injectAnimation(LottieView animation) {
        if (filePath == null) {
            return;
        }
        animation.setAnimation(filePath);
    }
}
