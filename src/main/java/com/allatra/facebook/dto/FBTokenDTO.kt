/*
 * Gson-serializable snapshot of a Facebook SDK AccessToken, with its two Date fields turned into
 * DateUnit values.
 */
package com.allatra.facebook.dto

import com.facebook.AccessToken
import com.google.gson.annotations.SerializedName
import com.allatra.commons.primitives.dateunit.DateUnit

data class FBTokenDTO(
    @SerializedName("expires")
    private val expires: DateUnit,

    @SerializedName("permissions")
    private val permissions: Set<String>,

    @SerializedName("declinedPermissions")
    private val declinedPermissions: Set<String>,

    @SerializedName("token")
    val token: String,

    @SerializedName("lastRefresh")
    private val lastRefresh: DateUnit,

    @SerializedName("applicationId")
    private val applicationId: String,

    @SerializedName("userId")
    private val userId: String
) {
    /**
     * Copies the AccessToken field by field, giving DateUnit the epoch milliseconds of each Date
     * and casting the permission sets to Set<String>; only token is readable from outside, and the
     * other fields are kept for serialization.
     */
    constructor(accessToken: AccessToken) : this(
        DateUnit(accessToken.expires.time),
        accessToken.permissions as Set<String>,
        accessToken.declinedPermissions as Set<String>,
        accessToken.token,
        DateUnit(accessToken.lastRefresh.time),
        accessToken.applicationId,
        accessToken.userId
    )
}
