package com.allatra.payments;

import android.content.Context;
import android.os.Handler;

import org.json.JSONObject;

/**
 * China Mobile's billing. Its service is a host that is not here, so every payment ends unpaid
 * with its error.
 */
public class ChinaMobilePayment extends BasePayment {
    private static final String NOT_AVAILABLE = "China Mobile billing is not available";

    public ChinaMobilePayment(Context context, Handler handler, JSONObject data) {
        super(context, handler, data);
        TAG = "ChinaMobilePayment";
    }

    @Override
    public void getProductInfo() {
        mInfoCallback.onInfoError(NOT_AVAILABLE);
    }

    @Override
    public void doPayment() {
        mPurchaseCallback.onPaymentError(NOT_AVAILABLE);
    }
}
