/* Stand-in for the Samsung in-app purchase helper: see SamsungIapHelper. An item of the store's list. */
package com.allatra.payments.plasma;

public class ItemVO {
    private final String itemId;
    private final String itemPriceString;

    public ItemVO(String itemId, String itemPriceString) {
        this.itemId = itemId;
        this.itemPriceString = itemPriceString;
    }

    public String getItemId() {
        return itemId;
    }

    public String getItemPriceString() {
        return itemPriceString;
    }
}
