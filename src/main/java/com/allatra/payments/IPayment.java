package com.allatra.payments;

import android.view.ViewGroup;

/**
 * A payment plugin of the older screens: it looks up the products' prices or buys one, answering
 * its caller with the vendor's result.
 */
public interface IPayment {
    void getProductInfo();

    void doPayment();

    /** Whether the plugin shows its own form (showUI) before paying. */
    boolean hasUI();

    void showUI(ViewGroup container, IPaymentResult callback);
}
