/*
 * Gson-mapped integer range; keys missing from the JSON keep the defaults 0 and Integer.MAX_VALUE.
 */
package com.allatra.ui.dto;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("unused")
public class IntRange {

    @SerializedName("from")
    public Integer from = 0;

    @SerializedName("to")
    public Integer to = Integer.MAX_VALUE;

}
