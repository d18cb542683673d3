package com.allatra.payments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.paypal.android.MEP.PayPal;
import com.paypal.android.MEP.PayPalPayment;
import com.allatra.libqoocotalk.R;

import java.math.BigDecimal;

import org.json.JSONObject;

public class PaypalPayment extends BasePayment {
	private static String appID = "YOUR_PAYPAL_APP_ID"; 
	private static final int server = 1;     
	private static final String recipient = "merchant@shop.example";
	private static final int request = 1;
	
	public PaypalPayment(Context context, Handler handler, JSONObject data) {
		super(context, handler, data);
		appID = mContext.getString(R.string.paypal_id);
	}

	@Override
	public boolean hasUI() {
		return false;
	}

	@Override
	public void showUI(ViewGroup container, IPaymentResult callback) {
	}
	
	@Override
	public void doPayment() {
		Log.i(TAG, "doPayment");
        PayPal pp = PayPal.getInstance();
        pp = PayPal.initWithAppID(mContext, appID, server);
        pp.setLanguage("en_US"); // Sets the language for the library.
        PayPalPayment payment = new PayPalPayment(); 
        // Sets the amount and the currency type for this payment.       
        payment.setSubtotal(new BigDecimal(mParams.mPrice));
        payment.setCurrencyType("USD");
        // Sets the recipient for the payment.
        payment.setRecipient(recipient);
        // Sets the payment type for this transaction.
        payment.setPaymentType(1);
        // info to be appeared in the PayPal Checkout UI
        payment.setMerchantName("ExampleShop");
        payment.setCustomID(mOrderId);
        payment.setIpnUrl("http://www.shop.example/alipay/notify_url.jsp?orderId=" + mOrderId);
        Intent checkoutIntent = pp.checkout(payment, mContext, new PaypalResultDelegate(mPurchaseCallback));
        ((Activity)mContext).startActivityForResult(checkoutIntent, request);
	}

}
