/*
 * Gson-mapped log request with nullable tag, message and channel; channel starts as the debug code
 * unless set otherwise.
 */
package com.allatra.commons.bridge.dto;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class LogDTO extends CallbackDTO {
    @Nullable
    @SerializedName("tag")
    public String tag;
    @Nullable
    @SerializedName("message")
    public String message;
    @Nullable
    @ChannelType
    @SerializedName("channel")
    public String channel = ChannelType.ChannelTypeDebug;
}
