/* Stand-in for PayPal's mobile payments library (MEP, which no registry serves): only the members the project
   calls. PayPal's checkout is a service that is not here: checkout reports the payment failed to its delegate
   and gives no screen to start. */
package com.paypal.android.MEP;

import android.content.Context;
import android.content.Intent;

public class PayPal {
    private static PayPal instance;

    public static PayPal getInstance() {
        return instance;
    }

    public static PayPal initWithAppID(Context context, String appID, int server) {
        instance = new PayPal();
        return instance;
    }

    public void setLanguage(String language) {
    }

    /** The payment fails at once ("PayPal is not available"); the returned intent starts nothing. */
    public Intent checkout(PayPalPayment payment, Context context, PayPalResultDelegate delegate) {
        delegate.onPaymentFailed("FAILURE", null, null, null, "PayPal is not available");
        return new Intent();
    }
}
