/*
 * Gson-mapped request that holds a list of tags under the "tags" key.
 */
package com.allatra.notifications.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class SetTagsDTO(@SerializedName("tags") var tags: List<String>) : CallbackDTO()
