/*
 * Holds an interpolator name and an optional rate read from JSON; a null rate makes the factory
 * use the curve's default.
 */
package com.allatra.libui.actions.interpolators;

import com.google.gson.annotations.SerializedName;

public class InterpolatorData {
    @SerializedName("type")
    public String type;

    @SerializedName("rate")
    public Float rate;

    public InterpolatorData() {
    }

    public InterpolatorData(String type) {
        this.type = type;
    }
}
