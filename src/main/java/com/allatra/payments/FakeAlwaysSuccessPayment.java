package com.allatra.payments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;

/**
 * The test vendor that reports the requested items at the request's price. A purchase check stays
 * in force: a purchase ends unpaid unless a test has called succeedPurchases.
 */
public class FakeAlwaysSuccessPayment extends BasePayment {
    private static boolean purchasesSucceed;

    public FakeAlwaysSuccessPayment(Context context, Handler handler, JSONObject data) {
        super(context, handler, data);
        TAG = "FakeAlwaysSuccessPayment";
    }

    /** For tests only: later purchases of this vendor succeed. */
    static void succeedPurchases() {
        purchasesSucceed = true;
    }

    @Override
    public void getProductInfo() {
        ArrayList<Bundle> items = new ArrayList<>();
        for (String id : mInfoItems != null ? mInfoItems : Collections.singletonList(mItemId)) {
            Bundle item = new Bundle();
            item.putString("productId", id);
            item.putString("formattedPrice", mParams.mPrice);
            items.add(item);
        }
        mInfoCallback.onInfoSucceeded(items);
    }

    @Override
    public void doPayment() {
        if (purchasesSucceed) {
            mPurchaseCallback.onPaymentSucceeded();
        } else {
            mPurchaseCallback.onPaymentError("Payment not made");
        }
    }
}
