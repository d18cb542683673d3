/*
 * Gson data holder for a tracked event: its name and string-valued parameters.
 */
package com.allatra.platformapi.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

public class TrackEventPojo {

    @SerializedName("name")
    public String name;

    @SerializedName("params")
    public Map<String, String> params;

}
