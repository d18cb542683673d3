package com.allatra.social.pojo

import com.allatra.commons.bridge.dto.CallbackDTO
import com.google.gson.annotations.SerializedName

/**
 * A request to one social service, named by "service" as SocialCore registers it.
 */
open class SocialDTO(@SerializedName("service") val service: String? = null) : CallbackDTO()
