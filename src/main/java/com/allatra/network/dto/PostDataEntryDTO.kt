/*
 * Gson-mapped single multipart part with field name, value, encoding, file name and an optional
 * content type.
 */
package com.allatra.network.dto

import com.google.gson.annotations.SerializedName

data class PostDataEntryDTO(
    @SerializedName("name") val name: String,
    @SerializedName("value") val value: String,
    @SerializedName("encoding") val encoding: String,
    @SerializedName("filename") val filename: String,
    @SerializedName("contentType") val contentType: String?
)
