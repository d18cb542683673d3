/*
 * Gson data holder for a permission request: JSON "resultCallback" fills function, and permissions
 * starts as an empty list.
 */
package com.allatra.platformapi.pojo;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class RequestPermissionsPojo {

    @SerializedName("resultCallback")
    public String function;
    public String resultJson;

    @SerializedName("permissions")
    public List<String> permissions = new ArrayList<>();

}
