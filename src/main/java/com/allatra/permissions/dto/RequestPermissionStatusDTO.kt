/*
 * Gson payload that reads one PermissionType from the JSON "permission" key and extends
 * CallbackDTO.
 */
package com.allatra.permissions.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.permissions.PermissionType

class RequestPermissionStatusDTO(@SerializedName("permission") val permission: PermissionType) : CallbackDTO()
