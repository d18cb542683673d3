@file:JvmName("QasarUtilsKt")

package com.allatra.qasarlegacy

import com.allatra.commons.bridge.dto.RESULT_CALLBACK
import com.allatra.commons.utils.StorageUtils

/**
 * The data of an event for a Flutter subscriber: the callback it answers, and the value under key.
 */
fun toEventParamsJson(callback: String?, key: String, value: String): String =
    StorageUtils.toJson(mapOf(RESULT_CALLBACK to callback, key to value))
