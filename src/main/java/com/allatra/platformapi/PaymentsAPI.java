/*
 * Picks a payment plugin from a numeric vendor id and forwards either a product-info request or a
 * purchase to it. Both entry points parse a JSON string and read the vendor id from a different
 * place in it. Each then hands the whole parsed object to a fresh plugin built with the shared
 * Context and Handler. No plugin instance is kept between calls.
 */
package com.allatra.platformapi;

import android.content.Context;
import android.os.Handler;

import com.allatra.payments.AliPayPayment;
import com.allatra.payments.BasePayment;
import com.allatra.payments.ChinaMobilePayment;
import com.allatra.payments.FakeAlwaysFailPayment;
import com.allatra.payments.FakeAlwaysSuccessPayment;
import com.allatra.payments.GooglePlayPayment;
import com.allatra.payments.IPayment;
import com.allatra.payments.LINEPayPayment;
import com.allatra.payments.PaypalPayment;
import com.allatra.payments.SamsungPlasma2Payment;

import org.json.JSONException;
import org.json.JSONObject;

public class PaymentsAPI {
  public static final String NOTIFY_URL = "http://notify.example/alipay/notify_url.jsp";
  public static final boolean DEF_DEVELOPER_MODE = false;
  private static final int PAYMENT_TYPE_PAYPAL_NATIVE = 11;
  private static final int PAYMENT_TYPE_ALIPAY = 2;
  private static final int PAYMENT_TYPE_CHINA_MOBILE = 13;
  private static final int PAYMENT_TYPE_LINE_PAY = 14;
  private static final int PAYMENT_TYPE_GOOGLE_PLAY = 10;
  private static final int PAYMENT_TYPE_SAMSUNG_PLASMA = 7;
  private static final int PAYMENT_TYPE_ALWAYS_FAIL = 103;
  private static final int PAYMENT_TYPE_ALWAYS_SUCCESS = 104;
  private Context mContext;
  private Handler mHandler;

  public PaymentsAPI(Context context, Handler handler) {
    mHandler = handler;
    mContext = context;
  }

  /**
   * Maps the vendor ids declared above to plugin classes. Any other id, including 0, gets a plain
   * BasePayment. A new instance is built on every call.
   */
  private IPayment getPaymentPlugin(int venderId, JSONObject data) {
    BasePayment payment;
    switch (venderId) {
      case PAYMENT_TYPE_PAYPAL_NATIVE:
        payment = new PaypalPayment(mContext, mHandler, data);
        break;
      case PAYMENT_TYPE_ALIPAY:
        payment = new AliPayPayment(mContext, mHandler, data);
        break;
      case PAYMENT_TYPE_CHINA_MOBILE:
        payment = new ChinaMobilePayment(mContext, mHandler, data);
        break;
      case PAYMENT_TYPE_LINE_PAY:
        payment = new LINEPayPayment(mContext, mHandler, data);
        break;
      case PAYMENT_TYPE_GOOGLE_PLAY:
        payment = new GooglePlayPayment(mContext, mHandler, data);
        break;
      case PAYMENT_TYPE_SAMSUNG_PLASMA:
        payment = new SamsungPlasma2Payment(mContext, mHandler, data);
        break;
      case PAYMENT_TYPE_ALWAYS_FAIL:
        payment = new FakeAlwaysFailPayment(mContext, mHandler, data);
        break;
      case PAYMENT_TYPE_ALWAYS_SUCCESS:
        payment = new FakeAlwaysSuccessPayment(mContext, mHandler, data);
        break;
      default:
        payment = new BasePayment(mContext, mHandler, data);
    }
    return payment;
  }

  public void getProductInfo(String data) {
    try {
      JSONObject dataJson = new JSONObject(data);
      // getInt throws when "venderId" is missing or not a number. That JSONException is caught
      // below, so no plugin is called.
      int venderId = dataJson.getInt("venderId");
      IPayment payment = getPaymentPlugin(venderId, dataJson);
      payment.getProductInfo();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }

  public void purchase(String data) {
    try {
      JSONObject invoiceObj = new JSONObject(data);
      // The vendor id sits four levels deep, at PaymentType.ValidityPeriod.Vendor.venderId, yet
      // the plugin receives the whole invoice object. If any level is missing, a JSONException is
      // thrown and the purchase goes no further than a printed stack trace.
      JSONObject paymentInfo = invoiceObj.getJSONObject("PaymentType");
      JSONObject expirationObj = paymentInfo.getJSONObject("ValidityPeriod");
      JSONObject venderInfo = expirationObj.getJSONObject("Vendor");
      int venderId = venderInfo.getInt("venderId");
      IPayment payment = getPaymentPlugin(venderId, invoiceObj);
      payment.doPayment();
    } catch (JSONException e) {
      e.printStackTrace();
    }
  }
}
