/*
 * Pays for an item through LINE Pay. doPayment checks that the LINE app is installed at a
 * supporting version, then shows a progress dialog and sends the order details to the app's API
 * host. The JSON reply from that host carries the LINE Pay app URI to open. When the app is
 * missing or too old, a dialog offers the store page, reported as postponed, or a cancel.
 * mProgress is shared between doPayment and the reply handling, and is closed before the URI is
 * launched or an error is shown.
 */
package com.allatra.payments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;

import com.allatra.helper.Utils;
import com.allatra.payments.line.LINEPayHelper;
import com.allatra.service.Settings;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class LINEPayPayment extends BasePayment {
	// Minimum LINE app version code that supports LINE Pay
	int linePaySupportedVersion = 230;
	/**
	 * Held between doPayment and the network reply so closeProgress can dismiss it; it is null
	 * when no dialog is showing.
	 */
	private ProgressDialog mProgress = null;
	String mDomain = "api-pay.line.me";
	
	public LINEPayPayment(Context context, Handler handler, JSONObject data) {
		super(context, handler, data);	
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
		if(isLinePayInstalled()) {
			// The dialog is shown before the request so it covers the wait for the server reply.
			mProgress = LINEPayPayment.showProgress(mContext, null, "launching LINE Pay", false, true);
			request();
		} else {
			AlertDialog.Builder dialogBuilder =
			new AlertDialog.Builder(mContext)
            .setTitle("LINE Pay")
            .setMessage("LINE Pay app needed")
            .setCancelable(false)
            .setPositiveButton("Install LINE Pay", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Opens the store listing for the same package that isLinePayInstalled checks,
					// and reports the payment as postponed rather than failed.
					launchUri("market://details?id=jp.naver.line.android");
					mPurchaseCallback.onPaymentPostponed();
				}
            })
            .setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					mPurchaseCallback.onPaymentCancelled();
				}
            });
			dialogBuilder.show();
		}
	}
	
	public void request(){
		try{			
			// A currency of "$" is sent as USD; any other value, such as "JPY", goes through
			// unchanged and is not URL-encoded, unlike the image URL, name, price and API host.
			String currency = mParams.mCurrency;
			if(mParams.mCurrency.equals("$"))
				currency = "USD";
			String apiHost = Settings.getAPIHost(mContext);
			Log.d("LINEPAY", "apiHost: " + apiHost);
			// The endpoint is request.jsp under the configured API host, and the host is also
			// passed as a parameter; the reply is handled by mResultListener.
			LINEPayHelper.request(apiHost + "/main/line/request.jsp?productImageUrl=" + 
					URLEncoder.encode(mParams.mItemImageUrl, "UTF-8") + 
					"&productName=" + URLEncoder.encode(mParams.mItemName, "UTF-8") + 
					"&amount=" + URLEncoder.encode(mParams.mPrice, "UTF-8") + 
					"&currency=" + currency +
					"&orderId=" + mOrderId + 
					"&apiHost=" + URLEncoder.encode(apiHost, "UTF-8"),
					mResultListener);
		}catch(Exception e){
			e.printStackTrace();
		}		
	}
	
	/**
	 * Closes the progress dialog first, then opens the app URI taken from the server reply.
	 */
	public void pay(String uri){
		closeProgress();
    	launchUri(uri);
	}
	
	public Utils.NetworkResultListener mResultListener = new Utils.NetworkResultListener() {
		@Override
		public void onProgressChanged(int progress) {
		}
		
		@Override
		public void onError(int httpCode, long httpContentLength) {
			mPurchaseCallback.onPaymentError("LINE Pay error");
		}
		
		@Override
		public void onDataLoaded(Context context, String data) {
			JSONObject result = null;
			try {
				result = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// Data that is not valid JSON leaves result null, which is reported as an error after
			// the progress dialog is closed.
			if((result == null)) {
				closeProgress();
				mPurchaseCallback.onPaymentError("LINE Pay error");
				return;
			}
			
			Log.d("LINEPayAPI", result.toString());
		
			try {
				// A returnCode of "0000" means success, and the URI to open is at
				// info.paymentUrl.app. Any other code shows returnMessage in an alert and reports
				// a generic error to the callback.
				if(result.getString("returnCode").equals("0000")) {
					JSONObject paymentUrl = result.getJSONObject("info").getJSONObject("paymentUrl");
					if(paymentUrl != null) {
						String uri = paymentUrl.getString("app");
						pay(uri);
					}
				} else {
					String message = result.getString("returnMessage");
					closeProgress();
					AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
					builder.setTitle("Error");
					builder.setMessage(message);
					AlertDialog dialog = builder.create();
					dialog.show();
					mPurchaseCallback.onPaymentError("LINE Pay error");
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}    
		}
	};
	
	/**
	 * getPackageInfo throws when the package is absent, which is caught as not installed.
	 * Otherwise the version code must reach linePaySupportedVersion: 229 gives false and 230 gives
	 * true.
	 */
	private boolean isLinePayInstalled(){
		try{
			PackageInfo packageInfo;
			packageInfo = mContext.getPackageManager().getPackageInfo("jp.naver.line.android", 0);
			if(packageInfo.versionCode >= linePaySupportedVersion)
				return true;
		}catch(Exception e){
			return false;
		}
		return false;
		
	}
	
	public static ProgressDialog showProgress(Context context, CharSequence title,
            CharSequence message, boolean indeterminate, boolean cancelable)
	{
		ProgressDialog dialog = new ProgressDialog(context);
		dialog.setTitle(title);
		dialog.setMessage(message);
		dialog.setIndeterminate(indeterminate);
		// Set to false in every case, so the dialog closes only through dismiss, as closeProgress
		// does.
		dialog.setCancelable(false);
		dialog.show();
		
		return dialog;
	}
	
	/**
	 * Setting mProgress to null after dismiss makes later calls no-ops, since both pay and the
	 * error paths call this.
	 */
	void closeProgress(){
	        try {
     	        if(mProgress != null){
     	    	   mProgress.dismiss();
     	           mProgress = null;
     	        }            
	        } catch (Exception e) {            	
	        	e.printStackTrace();
	        }
	 }
	
	/**
	 * Opens the URI with ACTION_VIEW; a malformed URI or the lack of an app to handle it is only
	 * printed.
	 */
	private void launchUri(String uri){
		try{
		  Uri linkUri = Uri.parse(uri);
		  Intent linkIntent = new Intent(Intent.ACTION_VIEW, linkUri);
		  mContext.startActivity(linkIntent);
		}catch(Exception e){
			e.printStackTrace();
		}		
	}

}
