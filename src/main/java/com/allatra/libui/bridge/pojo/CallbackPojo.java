/*
 * Base payload holding the JavaScript callback name, read from JSON key resultCallback.
 */
package com.allatra.libui.bridge.pojo;

import com.google.gson.annotations.SerializedName;

@SuppressWarnings("ALL")
public class CallbackPojo {

    @SerializedName("resultCallback")
    public String callback;
}
