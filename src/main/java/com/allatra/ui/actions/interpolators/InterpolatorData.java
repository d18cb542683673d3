/*
 * Describes an easing curve by type name and optional rate; a null rate selects the curve's
 * default.
 */
package com.allatra.ui.actions.interpolators;

import com.google.gson.annotations.SerializedName;

public class InterpolatorData {
    @SerializedName("type")
    public String type;
    @SerializedName("rate")
    public Float rate;

    public InterpolatorData() {
    }

    public InterpolatorData(final String type) {
        this.type = type;
    }
}
