/*
 * Gson-mapped request to share a file, described by fileName, mimeType, url and a type restricted
 * by ShareFileType; each field may be null.
 */
package com.allatra.commons.bridge.dto;

import androidx.annotation.Nullable;

import com.google.gson.annotations.SerializedName;

public class ShareFileDTO extends CallbackDTO {
    @SerializedName("fileName")
    @Nullable
    public String fileName;

    @SerializedName("mimeType")
    @Nullable
    public String mimeType;
    @ShareFileType
    @SerializedName("type")
    @Nullable
    public String type;
    @SerializedName("url")
    @Nullable
    public String url;
}
