/*
 * Gson maps the JSON "result" key onto the nullable granted flag.
 */
package com.allatra.permissions.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.ErrorDTO

class PermissionStatusDTO(@SerializedName("result") val granted: Boolean?) : ErrorDTO()
