package com.allatra.payments;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

/**
 * AliPay. The AliPay app is a host that is not here, so every payment ends unpaid with AliPay's
 * error.
 */
public class AliPayPayment extends BasePayment {
    private static final String NOT_AVAILABLE = "AliPay is not available";

    public AliPayPayment(Context context, Handler handler, JSONObject data) {
        super(context, handler, data);
        TAG = "AliPayPayment";
    }

    public AliPayPayment(Context context, PaymentParams params, String orderId) {
        super(context, params);
        TAG = "AliPayPayment";
        mOrderId = orderId;
    }

    @Override
    public void getProductInfo() {
        mInfoCallback.onInfoError(NOT_AVAILABLE);
    }

    @Override
    public void doPayment() {
        sendPaymentRequest(mPurchaseCallback);
    }

    public void sendPaymentRequest(IPaymentResult callback) {
        callback.onPaymentError(NOT_AVAILABLE);
    }
}
