/*
 * Gson-mapped callback payload carrying an id and an event name.
 */
package com.allatra.libui.pojo;

import com.google.gson.annotations.SerializedName;

public class CallbackPojo {
    @SerializedName("id")
    public String id;
    @SerializedName("eventName")
    public String eventName;
}
