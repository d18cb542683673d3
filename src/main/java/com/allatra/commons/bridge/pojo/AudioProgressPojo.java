package com.allatra.commons.bridge.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson model of a progress report: the script callback id with playback position and duration.
 */
public class AudioProgressPojo {
    @SerializedName("callback")
    public Integer callback;
    @SerializedName("position")
    public Integer position;
    @SerializedName("duration")
    public Integer duration;
}
