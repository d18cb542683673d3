/*
 * Gson model of a getFile request, adding a progress callback, a cache-skip flag, a network engine
 * name and the url.
 */
package com.allatra.commons.bridge.pojo;

import com.google.gson.annotations.SerializedName;

public class GetFilePojo extends CallbackPojo {
    @SerializedName("progressCallback")
    public String progressCallback;
    /**
     * These initializers remain when the JSON omits the key, because Gson builds the object
     * through its no-argument constructor.
     */
    @SerializedName("skipCached")
    public Boolean skipCached = false;
    @SerializedName("androidEngine")
    public String engine = NetworkEngineType.NetworkEngineTypeURLConn;
    @SerializedName("url")
    public String url;
}
