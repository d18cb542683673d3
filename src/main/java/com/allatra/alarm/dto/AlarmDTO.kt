/*
 * Gson-mapped alarm record whose fields bind to the same-named JSON keys; as a CallbackDTO it can
 * be passed to callback handling.
 */
package com.allatra.alarm.dto

import com.google.gson.annotations.SerializedName
import com.allatra.commons.bridge.dto.CallbackDTO

data class AlarmDTO(

    @SerializedName("id")
    val id: String,

    @SerializedName("enabled")
    val enabled: Int,

    @SerializedName("title")
    val title: String,

    @SerializedName("text")
    val text: String,

    @SerializedName("year")
    val year: Int,

    @SerializedName("month")
    val month: Int,

    @SerializedName("day")
    val day: Int,

    @SerializedName("hour")
    val hour: Int,

    @SerializedName("minute")
    val minute: Int,

    @SerializedName("weekDays")
    val weekDays: List<Int>?,

    ) : CallbackDTO() {
    /**
     * Only the exact value 1 counts as enabled, so 0, 2 or any other number reads as false.
     */
    val isEnabled: Boolean
        get() = enabled == 1
}
