/*
 * Gson model of an audio request from page script: the source url, the player id and type, a
 * progress interval, and numeric ids of script callbacks for init, load finish, progress and
 * finish. Boxed types stay null for absent keys.
 */
package com.allatra.commons.bridge.pojo;

import com.google.gson.annotations.SerializedName;

public class AudioPojo {
    @SerializedName("finishCallback")
    public Integer finishCallback;
    @SerializedName("url")
    public String url;
    @SerializedName("progressCallback")
    public Integer progressCallback;
    @SerializedName("playerId")
    public Integer playerId;
    @SerializedName("progressInterval")
    public Integer progressInterval;
    @SerializedName("loadFinishCallback")
    public Integer loadFinishCallback;
    @SerializedName("initCallback")
    public Integer initCallback;
    @SerializedName("playerType")
    public String playerType;
}
