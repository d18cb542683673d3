/*
 * Request carrying only the imageUri of the image whose Base64 form is asked for.
 */
package com.allatra.image.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class GetBase64DTO(
    @SerializedName("imageUri")
    val imageUri: String
) : CallbackDTO()
