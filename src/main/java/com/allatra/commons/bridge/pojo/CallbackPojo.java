package com.allatra.commons.bridge.pojo;

import com.google.gson.annotations.SerializedName;

/**
 * Gson base model holding the script callback id read from resultCallback.
 */
public class CallbackPojo {
    @SerializedName("resultCallback")
    public String callback;
}
