@file:JvmName("TimeUtilsKt")

package com.allatra.commons.utils

val Long.minutes
    get() = this / TimeUtils.MIN % 60

val Long.seconds
    get() = this / TimeUtils.SEC % 60
