/*
 * Holds a key, a value of covariant type T and a valueType string, each bound to a Gson JSON name.
 */
package com.allatra.preferences.pojo

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

class KeyValDTO<out T>(@SerializedName("valueType") val valueType: String,
                       @SerializedName("key") val key: String,
                       @SerializedName("value") val value: T) : CallbackDTO()
