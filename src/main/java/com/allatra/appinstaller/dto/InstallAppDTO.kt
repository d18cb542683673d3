/*
 * Holds the Gson-mapped install request on a CallbackDTO: url, the texts errorUpdate, pleaseWait
 * and loadingUpdate, and fileSize, which stays 0 when absent.
 */
package com.allatra.appinstaller.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class InstallAppDTO(
    @SerializedName("url")
    val url: String,
    @SerializedName("errorUpdate")
    val errorUpdate: String,
    @SerializedName("pleaseWait")
    val pleaseWait: String,
    @SerializedName("loadingUpdate")
    val loadingUpdate: String,
    @SerializedName("fileSize")
    val fileSize: Int = 0
) : CallbackDTO()
