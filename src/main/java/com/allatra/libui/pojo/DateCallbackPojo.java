package com.allatra.libui.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Extends the callback payload with a list of date strings and a format string.
 */
public class DateCallbackPojo extends CallbackPojo {
    @SerializedName("dates")
    public List<String> dates;
    @SerializedName("format")
    public String format;
}
