/*
 * Carries slider settings read from JSON and applies them to a SliderView. injectData runs the
 * base view setup and then each inject step. A step leaves the slider's setting untouched when its
 * field is null, and the view is redrawn once at the end.
 */
package com.allatra.ui.views.slider;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.utils.ResourceUtils;
import com.allatra.ui.views.view.DimensionUnit;
import com.allatra.ui.views.view.Shade;
import com.allatra.ui.views.view.ViewData;

public class SliderData extends ViewData {
    /**
     * Every field is a nullable wrapper, so an absent JSON key leaves the matching slider setting
     * as it is.
     */
    @SerializedName("value")
    public Float value;

    @SerializedName("icon")
    public ImageResource icon;

    @SerializedName("iconScale")
    public Float iconScale;

    /**
     * JSON key thumbSize fills circleSize; likewise, iconTintColor fills iconTint below.
     */
    @SerializedName("thumbSize")
    public DimensionUnit circleSize;

    @SerializedName("lineSize")
    public DimensionUnit lineSize;

    @SerializedName("tintColor")
    public Shade tintColor;

    @SerializedName("steps")
    public Integer steps;

    @SerializedName("isDiscrete")
    public Boolean isDiscrete;

    @SerializedName("iconTintColor")
    public Shade iconTint;

    @SerializedName("discreteColor")
    public Shade discreteColor;

    @Override
    public void injectData(ViewGroup container, View view) {
        super.injectData(container, view);
        if (Assertions.assertInstanceOf(view, SliderView.class)) return;

        SliderView sliderView = (SliderView) view;

        injectLineSize(sliderView);
        injectCircleSize(sliderView);
        injectIcon(sliderView);
        injectIconScale(sliderView);
        injectTintColor(sliderView);
        injectSteps(sliderView);
        injectDiscrete(sliderView);
        // After steps and discrete mode, so the value snaps to the steps given with it.
        injectValue(sliderView);
        injectIconTintColor(sliderView);
        injectDiscreteColor(sliderView);

        // A single redraw once all settings are applied.
        sliderView.invalidate();
    }

    private void injectDiscreteColor(SliderView view) {
        if (discreteColor == null) return;
        view.setDiscreteColor(discreteColor);
    }

    private void injectIconTintColor(SliderView view) {
        if (iconTint == null) return;
        view.setIconTintColor(iconTint);
    }

    private void injectDiscrete(SliderView view) {
        if (isDiscrete == null) return;
        view.setDiscrete(isDiscrete);
    }

    private void injectSteps(SliderView view) {
        if (steps == null) return;
        view.setSteps(steps);
    }

    private void injectTintColor(SliderView view) {
        if (tintColor == null) return;
        view.setTintColor(tintColor);
    }

    private void injectLineSize(SliderView view) {
        if (lineSize == null) return;
        view.setLineSize(lineSize);
    }

    private void injectCircleSize(SliderView view) {
        if (circleSize == null) return;
        view.setCircleSize(circleSize);
    }

    private void injectIconScale(SliderView view) {
        if (iconScale == null) return;
        view.setIconScale(iconScale);
    }

    private void injectValue(SliderView view) {
        if (value == null) return;
        // value is a fraction of the slider maximum: 0.25 with a max of 100 sets progress 25.
        view.setProgress(value * view.getMax(), true);
    }

    private void injectIcon(SliderView view) {
        if (icon == null) return;
        // The icon is loaded through ResourceUtils and handed to setImageDrawable through a
        // callback.
        ResourceUtils.load(view, icon, view::setImageDrawable);
    }
}
