/* Stand-in for Play billing (the store, which no registry here serves): only the members the project calls.
   There is no store, so billing is unavailable: no product is found and nothing can be bought. */
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    public BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
