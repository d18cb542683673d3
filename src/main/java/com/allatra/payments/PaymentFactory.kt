/*
 * Named producer of PaymentSystem instances, registered with PaymentsCore under that name.
 */
package com.allatra.payments

interface PaymentFactory {
    val name: String

    fun create(): PaymentSystem
}
