/*
 * Gson payload for a date event, adding the date format and the list of date strings to the common
 * event fields.
 */
package com.allatra.ui.dto;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DateCallbackPojo extends UIEventCallbackPojo {

    @SerializedName("format")
    public String format;

    @SerializedName("dates")
    public List<String> dates;
}
