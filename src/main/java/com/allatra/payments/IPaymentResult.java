package com.allatra.payments;

/**
 * The outcome of a payment. A postponed or cancelled payment is nothing more to a caller that
 * does not override it.
 */
public interface IPaymentResult {
    void onPaymentSucceeded();

    void onPaymentError(String message);

    default void onPaymentPostponed() {
    }

    default void onPaymentCancelled() {
    }
}
