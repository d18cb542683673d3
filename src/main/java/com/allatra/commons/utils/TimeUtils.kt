package com.allatra.commons.utils

object TimeUtils {
    const val SEC: Long = 1000
    const val MIN: Long = 60 * SEC
    const val HOUR: Long = 60 * MIN
    const val DAY: Long = 24 * HOUR
}
