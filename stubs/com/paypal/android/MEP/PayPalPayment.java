/* Stand-in for PayPal's mobile payments library: see PayPal. The payment's details. */
package com.paypal.android.MEP;

import java.math.BigDecimal;

public class PayPalPayment {
    private BigDecimal subtotal;
    private String currencyType;
    private String recipient;
    private int paymentType;
    private String merchantName;
    private String customID;
    private String ipnUrl;

    public void setSubtotal(BigDecimal subtotal) {
        this.subtotal = subtotal;
    }

    public void setCurrencyType(String currencyType) {
        this.currencyType = currencyType;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public void setPaymentType(int paymentType) {
        this.paymentType = paymentType;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public void setCustomID(String customID) {
        this.customID = customID;
    }

    public void setIpnUrl(String ipnUrl) {
        this.ipnUrl = ipnUrl;
    }
}
