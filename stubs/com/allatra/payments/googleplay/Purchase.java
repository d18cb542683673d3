/* Stand-in for Google's in-app billing v3 sample: see IabHelper. A purchase and its item type ("inapp" or "subs"). */
package com.allatra.payments.googleplay;

public class Purchase {
    private final String itemType;

    public Purchase(String itemType) {
        this.itemType = itemType;
    }

    public String getItemType() {
        return itemType;
    }
}
