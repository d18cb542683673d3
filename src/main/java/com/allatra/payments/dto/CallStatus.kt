/*
 * Lists the four outcomes that payment calls report in their result fields.
 */
package com.allatra.payments.dto

enum class CallStatus(status: String) {
    Success("Success"),
    Fail("Fail"),
    Cancelled("Cancelled"),
    Postponed("Postponed"),
}
