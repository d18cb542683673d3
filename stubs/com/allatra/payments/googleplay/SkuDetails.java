/* Stand-in for Google's in-app billing v3 sample: see IabHelper. A product's id and price. */
package com.allatra.payments.googleplay;

public class SkuDetails {
    private final String sku;
    private final String price;

    public SkuDetails(String sku, String price) {
        this.sku = sku;
        this.price = price;
    }

    public String getSku() {
        return sku;
    }

    public String getPrice() {
        return price;
    }
}
