/*
 * Holds a wheel picker's settings as read from JSON by Gson and applies them to a WheelView
 * through injectData, after the base ViewData injection. Each field has its own inject method, and
 * most of them skip a null field so the view keeps its current setting. Indicator and curtain are
 * handled differently: leaving out their color also switches the feature off. The items are
 * supplied before the selected position, so the index is set against the new list.
 */
package com.allatra.libui.views.wheel;

import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.annotations.SerializedName;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.view.DimensionUnit;
import com.allatra.libui.views.view.Shade;
import com.allatra.libui.views.view.ViewData;

import java.util.List;

public class WheelData extends ViewData {

    /**
     * Items shown on the wheel, in list order; the selected index refers to positions in this
     * list.
     */
    @SerializedName("values") public List<String> values;

    @SerializedName("isCyclic") public Boolean isCyclic;

    @SerializedName("isCurved") public Boolean isCurved;

    @SerializedName("hasAtmospheric") public Boolean hasAtmospheric;

    @SerializedName("selected") public Integer selected;

    @SerializedName("indicatorSize") public DimensionUnit indicatorSize;

    /**
     * Read from the JSON key "itemCount", not "visibleItemCount", so a payload using the field
     * name leaves this null.
     */
    @SerializedName("itemCount") public Integer visibleItemCount;

    @SerializedName("fontFamily") public String fontFamily;

    @SerializedName("itemTextSize") public DimensionUnit itemTextSize;

    @SerializedName("itemTextColor") public Shade itemTextColor;

    @SerializedName("selectedItemTextColor") public Shade selectedItemTextColor;

    @SerializedName("indicatorColor") public Shade indicatorColor;

    @SerializedName("curtainColor") public Shade curtainColor;

    /**
     * Only "left", "center" and "right" have any effect; see injectAlign.
     */
    @SerializedName("align") public String align;

    @Override
    public void injectData(@Nullable ViewGroup viewGroup, View view) {
        super.injectData(viewGroup, view);

        if (Assertions.assertInstanceOf(view, WheelView.class)) {
            return;
        }

        WheelView wheelView = (WheelView) view;

        // Items go first so that injectSelected sets its index against this list and not a
        // previous one.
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
        if (fontFamily == null) {
            return;
        }

        wheelView.setTypeface(UIUtils.createTypefaceByName(wheelView.getContext(), fontFamily));
    }

    private void injectAlign(WheelView wheelView) {
        // The guard is needed because switching on a null String throws a NullPointerException.
        if (align == null) {
            return;
        }

        // Item align values: 0 = center, 1 = left, 2 = right
        switch (align) {
            // String matching is case-sensitive, so values like "Left" or "top" match no case and
            // the current alignment stays as it is.
            case "left":
                wheelView.setItemAlign(1);
                break;
            case "center":
                wheelView.setItemAlign(0);
                break;
            case "right":
                wheelView.setItemAlign(2);
                break;
        }
    }

    private void injectIndicatorSize(WheelView wheelView) {
        if (indicatorSize == null) {
            return;
        }

        wheelView.setIndicatorSize(indicatorSize);
    }

    private void injectItemTextSize(WheelView wheelView) {
        if (itemTextSize == null) {
            return;
        }

        wheelView.setItemTextSize(itemTextSize);
    }

    private void injectSelectedItemTextColor(WheelView wheelView) {
        if (selectedItemTextColor == null) {
            return;
        }

        // Sends the shade's getDec value to the view, as the other color setters here do.
        wheelView.setSelectedItemTextColor(selectedItemTextColor.getDec());
    }

    private void injectVisibleItemCount(WheelView wheelView) {
        if (visibleItemCount == null) {
            return;
        }

        wheelView.setVisibleItemCount(visibleItemCount);
    }

    private void injectItemTextColor(WheelView wheelView) {
        if (itemTextColor == null) {
            return;
        }

        wheelView.setItemTextColor(itemTextColor.getDec());
    }

    private void injectAtmospheric(WheelView wheelView) {
        if (hasAtmospheric == null) {
            return;
        }

        wheelView.setAtmospheric(hasAtmospheric);
    }

    private void injectCurved(WheelView wheelView) {
        if (isCurved == null) {
            return;
        }

        wheelView.setCurved(isCurved);
    }

    private void injectCyclic(WheelView wheelView) {
        if (isCyclic == null) {
            return;
        }

        wheelView.setCyclic(isCyclic);
    }

    private void injectCurtainColor(WheelView wheelView) {
        // The curtain is on exactly when a color is given. For example, data without curtainColor
        // turns off a curtain that was enabled earlier, so a null here is not treated as "no
        // change".
        wheelView.setCurtain(curtainColor != null);

        if (curtainColor != null) {
            wheelView.setCurtainColor(curtainColor.getDec());
        }
    }

    private void injectIndicatorColor(WheelView wheelView) {
        // Works like the curtain: leaving out indicatorColor hides the indicator rather than
        // keeping its current state.
        wheelView.setIndicator(indicatorColor != null);

        if (indicatorColor != null) {
            wheelView.setIndicatorColor(indicatorColor.getDec());
        }
    }

    private void injectSelected(WheelView wheelView) {
        if (selected == null) {
            return;
        }

        // The index is passed as given, so it is read against the list set by injectValues, or
        // against the existing list when values is null.
        wheelView.setSelectedItemPosition(selected);
    }

    private void injectValues(WheelView wheelView) {
        if (values == null) {
            return;
        }

        wheelView.setData(values);
    }
}
