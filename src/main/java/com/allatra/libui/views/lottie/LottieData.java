/*
 * Gson-mapped settings for a LottieView that are applied in injectData after the base ViewData
 * step. A null field means the view keeps its current value for that setting. The order is loop,
 * file, playback state, frame bounds and then color overrides, so a "start" state plays the file
 * set just before it.
 */
package com.allatra.libui.views.lottie;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.airbnb.lottie.value.LottieValueCallback;
import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.CollectionUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.views.view.Shade;
import com.allatra.libui.views.view.ViewData;

import java.util.Map;

public class LottieData extends ViewData {
    @SerializedName("loop")
    public Boolean loop;
    @SerializedName("filePath")
    public String filePath;
    @SerializedName("state")
    public String state;
    @SerializedName("minFrame")
    public Integer minFrame;
    @SerializedName("maxFrame")
    public Integer maxFrame;
    @SerializedName("colorFilters")
    public Map<String, Shade> colorFilters;

    @Override
    public void injectData(@Nullable ViewGroup view, View target) {
        super.injectData(view, target);
        // The cast below is reached only when this assertion call returns false.
        if (Assertions.assertInstanceOf(target, LottieView.class)) {
            return;
        }
        LottieView lottieView = (LottieView) target;
        injectLoop(lottieView);
        injectAnimation(lottieView);
        injectState(lottieView);
        injectMinMaxFrames(lottieView);
        injectColorFilters(lottieView);
    }

    private void injectColorFilters(LottieView target) {
        if (CollectionUtils.isEmpty(colorFilters)) {
            return;
        }
        for (Map.Entry<String, Shade> entry : colorFilters.entrySet()) {
            // Each key is split on dots into KeyPath segments, so "layer.fill" becomes ["layer",
            // "fill"], and the Shade's int color overrides that path's COLOR property.
            target.addValueCallback(new KeyPath(entry.getKey().split("\\.")),
                    LottieProperty.COLOR,
                    new LottieValueCallback<>(entry.getValue().getDec()));
        }
    }

    private void injectMinMaxFrames(LottieView target) {
        if (minFrame != null) {
            target.setMinFrame(minFrame);
        }
        if (maxFrame != null) {
            target.setMaxFrame(maxFrame);
        }
    }

    private void injectState(LottieView target) {
        if (state == null) {
            return;
        }
        target.setState(state);
    }

    private void injectLoop(LottieView target) {
        if (loop == null) {
            return;
        }
        // true repeats forever, and false sets a repeat count of 0, so the animation plays once.
        target.setRepeatCount(loop ? LottieDrawable.INFINITE : 0);
    }

    private void injectAnimation(LottieView target) {
        if (filePath == null) {
            return;
        }
        target.setAnimation(filePath);
    }
}
