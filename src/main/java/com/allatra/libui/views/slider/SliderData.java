/*
 * Holds slider settings that Gson reads from JSON and applies to a SliderView in injectData, after
 * the base ViewData handling. Each field left null keeps the slider's current setting, so a
 * partial JSON object changes only what it names. The icon is handed to ResourceUtils.load, with
 * setImageDrawable as the callback that installs the loaded drawable.
 */
package com.allatra.libui.views.slider;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.utils.ResourceUtils;
import com.allatra.libui.views.view.DimensionUnit;
import com.allatra.libui.views.view.Shade;
import com.allatra.libui.views.view.ViewData;

public class SliderData extends ViewData {

    /**
     * A fraction of the full range: it is multiplied by getMax, which is 1, so 0.5 places the
     * thumb halfway.
     */
    @SerializedName("value")
    public Float value;

    @SerializedName("icon")
    public ImageResource icon;

    /**
     * The JSON key is thumbSize but it fills circleSize, which SliderView turns into the thumb
     * radius in pixels.
     */
    @SerializedName("thumbSize")
    public DimensionUnit circleSize;

    @SerializedName("lineSize")
    public DimensionUnit lineSize;

    @SerializedName("iconScale")
    public Float iconScale;

    @SerializedName("tintColor")
    public Shade tintColor;

    /**
     * The number of stop positions, both ends included; SliderView keeps steps - 1 intervals, so 5
     * gives stops at 0, 0.25, 0.5, 0.75 and 1.
     */
    @SerializedName("steps")
    public Integer steps;

    @SerializedName("isDiscrete")
    public Boolean isDiscrete;

    @Override
    public void injectData(@Nullable ViewGroup container, View view) {
        super.injectData(container, view);
        // Returns before the cast whenever Assertions.assertInstanceOf returns true.
        if (Assertions.assertInstanceOf(view, SliderView.class)) return;

        SliderView sliderView = (SliderView) view;
        injectLineSize(sliderView);
        injectCircleSize(sliderView);
        injectIcon(sliderView);
        injectIconScale(sliderView);
        injectTintColor(sliderView);
        injectSteps(sliderView);
        injectDiscrete(sliderView);
        // Runs after steps and discrete mode are applied, so the value snaps to the new steps.
        injectValue(sliderView);
        // Needed because setDiscrete, setSteps and the size setters only store values and do not
        // redraw.
        sliderView.invalidate();
    }

    private void injectDiscrete(SliderView sliderView) {
        if (isDiscrete == null) return;
        sliderView.setDiscrete(isDiscrete);
    }

    private void injectSteps(SliderView sliderView) {
        if (steps == null) return;
        sliderView.setSteps(steps);

    }

    private void injectTintColor(SliderView sliderView) {
        if (tintColor == null) return;
        sliderView.setTintColor(tintColor);
    }

    /**
     * SliderView converts the line size to pixels only in onSizeChanged, so a new size takes
     * effect at the next size change.
     */
    private void injectLineSize(SliderView sliderView) {
        if (lineSize == null) return;
        sliderView.setLineSize(lineSize);
    }

    private void injectCircleSize(SliderView sliderView) {
        if (circleSize == null) return;
        sliderView.setCircleSize(circleSize);
    }

    private void injectIconScale(SliderView sliderView) {
        if (iconScale == null) return;
        sliderView.setIconScale(iconScale);
    }

    private void injectValue(SliderView sliderView) {
        if (value == null) return;
        // The true flag makes the slider snap the value when in discrete mode and animate to it if
        // it differs from the current progress.
        sliderView.setProgress(value * sliderView.getMax(), true);
    }

    private void injectIcon(SliderView sliderView) {
        if (icon == null) return;
        ResourceUtils.load(sliderView, icon, sliderView::setImageDrawable);
    }
}
