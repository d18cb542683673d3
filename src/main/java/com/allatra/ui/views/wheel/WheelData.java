/*
 * Applies deserialized JSON wheel-picker settings to a WheelView, calling one setter per field in
 * a fixed order. Most fields are optional, and null leaves the wheel's current setting unchanged.
 * The indicator and curtain colors work differently: a present color turns the feature on, and an
 * absent one turns it off. The data list is set before the selected position is applied.
 */
package com.allatra.ui.views.wheel;

import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.view.DimensionUnit;
import com.allatra.ui.views.view.Shade;
import com.allatra.ui.views.view.ViewData;

import java.util.List;

@SuppressWarnings("unused")
public class WheelData extends ViewData {
    /**
     * Items displayed on the wheel, passed to setData as given.
     */
    @SerializedName("values")
    public List<String> values;

    /**
     * Position applied with setSelectedItemPosition after the list has been set.
     */
    @SerializedName("selected")
    public Integer selected;

    @SerializedName("indicatorColor")
    public Shade indicatorColor;

    /**
     * Unlike most fields, null here actively disables the curtain instead of leaving it alone.
     */
    @SerializedName("curtainColor")
    public Shade curtainColor;

    /**
     * Boxed Booleans give three states: null keeps the wheel's setting, and true or false
     * overrides it.
     */
    @SerializedName("isCyclic")
    public Boolean isCyclic;

    @SerializedName("isCurved")
    public Boolean isCurved;

    @SerializedName("hasAtmospheric")
    public Boolean hasAtmospheric;

    @SerializedName("itemTextColor")
    public Shade itemTextColor;

    /**
     * Read from the JSON key itemCount even though the field is named visibleItemCount.
     */
    @SerializedName("itemCount")
    public Integer visibleItemCount;

    @SerializedName("selectedItemTextColor")
    public Shade selectedItemTextColor;

    /**
     * Passed to the wheel as a DimensionUnit, so the wheel does the unit conversion, not this
     * class.
     */
    @SerializedName("itemTextSize")
    public DimensionUnit itemTextSize;

    @SerializedName("indicatorSize")
    public DimensionUnit indicatorSize;

    /**
     * Accepts center, left or right; any other string is ignored.
     */
    @SerializedName("align")
    public String align;

    /**
     * Family name resolved with UIUtils.createTypeface using the wheel's context.
     */
    @SerializedName("fontFamily")
    public String fontFamily;

    @Override
    public void injectData(ViewGroup root, View view) {
        super.injectData(root, view);
        if (Assertions.assertInstanceOf(view, WheelView.class)) {
            return;
        }
        WheelView wheelView = (WheelView) view;
        // The values are injected before the selection, so the selected position applies to the
        // new list.
        injectValues(wheelView);
        injectSelected(wheelView);
        injectIndicatorColor(wheelView);
        injectCurtainColor(wheelView);
        injectCyclic(wheelView);
        injectCurved(wheelView);
        injectAtmospheric(wheelView);
        injectItemTextColor(wheelView);
        injectVisibleItemCount(wheelView);
        injectSelectedItemTextColor(wheelView);
        injectItemTextSize(wheelView);
        injectIndicatorSize(wheelView);
        injectAlign(wheelView);
        injectFontFamily(wheelView);
    }

    private void injectFontFamily(WheelView wheelView) {
        if (fontFamily == null) return;
        wheelView.setTypeface(UIUtils.createTypeface(wheelView.getContext(), fontFamily));
    }

    private void injectAlign(WheelView wheelView) {
        if (align == null) return;
        // Maps names to the wheel's numeric alignment codes, for example left to 1; an unknown
        // name such as top matches no case and keeps the current alignment.
        switch (align) {
            case "center":
                wheelView.setItemAlign(0);
                break;
            case "left":
                wheelView.setItemAlign(1);
                break;

            case "right":
                wheelView.setItemAlign(2);
                break;
        }
    }

    private void injectIndicatorSize(WheelView wheelView) {
        if (indicatorSize == null) return;
        wheelView.setIndicatorSize(indicatorSize);
    }

    private void injectItemTextSize(WheelView wheelView) {
        if (itemTextSize == null) return;
        wheelView.setItemTextSize(itemTextSize);
    }

    private void injectSelectedItemTextColor(WheelView wheelView) {
        if (selectedItemTextColor == null) return;
        // getDec supplies the color in the integer form the setter takes.
        wheelView.setSelectedItemTextColor(selectedItemTextColor.getDec());
    }

    private void injectVisibleItemCount(WheelView wheelView) {
        if (visibleItemCount == null) return;
        // Auto-unboxing is safe here only because the null check above returns first.
        wheelView.setVisibleItemCount(visibleItemCount);
    }

    private void injectItemTextColor(WheelView wheelView) {
        if (itemTextColor == null) return;
        wheelView.setItemTextColor(itemTextColor.getDec());
    }

    private void injectAtmospheric(WheelView wheelView) {
        if (hasAtmospheric == null) return;
        // Unboxed after the null check, so only an explicit true or false reaches the setter.
        wheelView.setAtmospheric(hasAtmospheric);
    }

    private void injectCurved(WheelView wheelView) {
        if (isCurved == null) return;
        wheelView.setCurved(isCurved);
    }

    private void injectCyclic(WheelView wheelView) {
        if (isCyclic == null) return;
        wheelView.setCyclic(isCyclic);
    }

    private void injectCurtainColor(WheelView wheelView) {
        // Example: with no curtainColor in the JSON, setCurtain(false) runs and the color setter
        // is skipped, so the curtain is off whatever it was before.
        wheelView.setCurtain(curtainColor != null);
        if (curtainColor != null) {
            wheelView.setCurtainColor(curtainColor.getDec());
        }
    }

    private void injectIndicatorColor(WheelView wheelView) {
        // Same presence-driven toggle as the curtain: a missing indicatorColor calls
        // setIndicator(false).
        wheelView.setIndicator(indicatorColor != null);
        if (indicatorColor != null) {
            wheelView.setIndicatorColor(indicatorColor.getDec());
        }
    }

    private void injectSelected(WheelView wheelView) {
        if (selected == null) return;
        // selected is unboxed only after the null guard.
        wheelView.setSelectedItemPosition(selected);
    }

    private void injectValues(WheelView wheelView) {
        if (values == null) return;
        // Only a null list is skipped; an empty list is still passed to setData.
        wheelView.setData(values);
    }
}
