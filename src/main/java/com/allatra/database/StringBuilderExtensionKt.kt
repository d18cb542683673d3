/*
 * Appends str, preceded by separator unless the builder is empty.
 */
@file:JvmName("StringBuilderExtensionKt")

package com.allatra.database

fun StringBuilder.appendWithSeparator(str: String, separator: String) {
    if (length > 0) append(separator)
    append(str)
}
