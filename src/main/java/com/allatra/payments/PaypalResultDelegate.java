/*
 * Maps PayPal checkout result events onto an IPaymentResult: cancellation and failure go to
 * onPaymentError, and success goes to onPaymentSucceeded.
 */
package com.allatra.payments;

import com.paypal.android.MEP.PayPalResultDelegate;

import java.io.Serializable;

public class PaypalResultDelegate implements PayPalResultDelegate, Serializable{
	
	/**
	 * The serial version ID
	 */
	private static final long serialVersionUID = 10001L;
	private IPaymentResult mCallback;
	
	public PaypalResultDelegate(IPaymentResult callback){
		mCallback = callback;
	}
	
	/**
	 * Cancellation is reported as an error that carries the PayPal payment status text.
	 */
	@Override
	public void onPaymentCanceled(String paymentStatus) {
		mCallback.onPaymentError(paymentStatus);
	}

	@Override
	public void onPaymentFailed(String paymentStatus, String correlationId, String payKey,
			String errorId, String errorMessage) {
		mCallback.onPaymentError(errorMessage);
	}

	@Override
	public void onPaymentSucceeded(String payKey, String paymentStatus) {
		mCallback.onPaymentSucceeded();
	}

}
