/*
 * Gson-mapped multipart payload holding the boundary string and the ordered parts it separates.
 */
package com.allatra.network.dto

import com.google.gson.annotations.SerializedName

data class PostDataDTO(
    @SerializedName("boundary") val boundary: String,
    @SerializedName("parts") val parts: List<PostDataEntryDTO>
)
