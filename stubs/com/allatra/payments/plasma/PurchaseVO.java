/* Stand-in for the Samsung in-app purchase helper: see SamsungIapHelper. A purchase as the store's JSON
   result gives it. */
package com.allatra.payments.plasma;

public class PurchaseVO {
    private final String json;

    public PurchaseVO(String json) {
        this.json = json;
    }
}
