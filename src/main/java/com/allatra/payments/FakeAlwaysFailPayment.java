/*
 * A test vendor for which both the info lookup and the purchase answer the page at once through
 * BasePayment's callbacks with one fixed error.
 */
package com.allatra.payments;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

/**
 * The test vendor whose every call fails.
 */
public class FakeAlwaysFailPayment extends BasePayment {

    public FakeAlwaysFailPayment(Context context, Handler handler, JSONObject data) {
        super(context, handler, data);
        TAG = "FakeAlwaysFailPayment";
    }

    @Override
    public void getProductInfo() {
        mInfoCallback.onInfoError("Test vendor: always fails");
    }

    @Override
    public void doPayment() {
        // The page receives Result "Fail" with the request's orderId and itemId.
        mPurchaseCallback.onPaymentError("Test vendor: always fails");
    }
}
