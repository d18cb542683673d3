/*
 * Runs Google Play in-app billing for a BasePayment caller. getProductInfo sets up an IabHelper
 * and queries SKU details, then returns price and id Bundles through mInfoCallback. doPayment
 * hands the purchase to GooglePlayPaymentActivity and waits for its result. Both paths need the
 * billing public key, read from app config in the constructor, and stop early with an error when
 * it is null or empty. The purchase result comes back as an Intent in a message to mResultHandler,
 * and its errorCode extra decides success or failure.
 */
package com.allatra.payments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import com.allatra.WIGActivity;
import com.allatra.payments.googleplay.IabHelper;
import com.allatra.payments.googleplay.IabResult;
import com.allatra.payments.googleplay.Inventory;
import com.allatra.payments.googleplay.SkuDetails;
import com.allatra.service.Settings;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class GooglePlayPayment extends BasePayment {
	// The helper object
	private IabHelper mHelper;

    /**
     * Config name under which Settings stores the billing public key read in the constructor.
     */
    public static String GOOGLE_PLAY_BILLING_KEY = "google_play_billing_key";
	private String base64EncodedPublicKey = null;
	
	public GooglePlayPayment(Context context, Handler handler, JSONObject data) {
		super(context, handler, data);
		TAG = "Google Play Payments";
		// Item id from the parsed params: it is the SKU sent for purchase, and the only SKU
		// queried when mInfoItems is null.
		mItemId = mParams.mItemId;	
		base64EncodedPublicKey = Settings.getAppConfigValue(mContext, GOOGLE_PLAY_BILLING_KEY);
	}

	@Override
	public boolean hasUI() {
		return false;
	}

	@Override
	public void showUI(ViewGroup container, IPaymentResult callback) {
	}
	
	@Override
	public void getProductInfo() {
		Log.i(TAG, "getProductInfo");
		if ((base64EncodedPublicKey == null) || base64EncodedPublicKey.equals("")) {
			mInfoCallback.onInfoError("Problem setting up in-app billing: public key not found");
			return;
		}
		
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(mContext, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);
        
        // Setup is asynchronous, so the inventory query is issued only from inside this callback,
        // after setup reports success.
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        	   public void onIabSetupFinished(IabResult result) 
        	   {
        	      if (!result.isSuccess())
        	      {
        	    	  mInfoCallback.onInfoError("Problem setting up in-app billing: " + result);
        	    	  
        	    	  return;
        	      }
        	      // Hooray, IAB is fully set up. Now, let's get an inventory of stuff we own.
		          Log.d(TAG, "Setup successful. Querying inventory.");
		          try {
		        	  List<String> skus;
		        	  // Queries every SKU in mInfoItems when it is given, otherwise a one-element
		        	  // list holding mItemId.
		        	  if(mInfoItems != null){
			        	  skus = new ArrayList<String>(mInfoItems);
		        	  }else{
		        		  skus = new ArrayList<String>();
		        		  skus.add(mItemId);
		        	  }
		        	  
		              // Passing true asks for item details as well as owned purchases, so
		              // getSkuDetails below can return prices.
		              mHelper.queryInventoryAsync(true, null, skus, mGotInventoryListener);
		          } catch (IabHelper.IabAsyncInProgressException e) {
		              Log.e(TAG, "Error querying inventory. Another async operation in progress.");
		            }
        	   }
        });        
	}
	
	IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
            Log.d(TAG, "Query inventory finished.");
      
            if (result.isFailure()) {
                Log.e(TAG, "Failed to query inventory: " + result);
                
                return;
            }

            Log.d(TAG, "Query inventory was successful: " + result + "inventory: " + inventory);
            // Builds one Bundle per SKU in mInfoItems that has details, with keys formattedPrice
            // and productId; SKUs without details are skipped, and when mInfoItems is null the
            // list passed on is empty.
            ArrayList<Bundle> items = new ArrayList<Bundle>();
            if(mInfoItems != null){
            	for(String sku : mInfoItems) {
                    SkuDetails details = inventory.getSkuDetails(sku);
                    if(details != null){
    		            Bundle entry = new Bundle();
    		            entry.putString("formattedPrice", details.getPrice());
    		            entry.putString("productId", details.getSku());
    		            items.add(entry);
                    }
            	}
            }
            mInfoCallback.onInfoSucceeded(items);
        }
	};

	@Override
	public void doPayment() {
		if((base64EncodedPublicKey == null) || base64EncodedPublicKey.equals("")){
			mPurchaseCallback.onPaymentError("Problem setting up in-app billing: public key not found");
	         
            return;
		}
		
		((WIGActivity)mContext).registerResultHandler(mResultHandler);
		// The sku, orderId and base64EncodedPublicKey extras are what GooglePlayPaymentActivity
		// reads in onCreate to run its own helper setup and purchase flow.
		Intent intent = new Intent(mContext, GooglePlayPaymentActivity.class);
		intent.putExtra("sku", mItemId);
		intent.putExtra("orderId", mOrderId);
		intent.putExtra("base64EncodedPublicKey", base64EncodedPublicKey);
		((WIGActivity)mContext).startActivityForResult(intent, 10001);		
		
	}

    /**
     * Registered with the WIGActivity before the purchase activity starts, it receives the result
     * Intent as msg.obj.
     */
    private Handler mResultHandler = new Handler()
    {
		@Override
		public void handleMessage(Message msg) 
        {
			Intent data = (Intent)msg.obj;
			// A missing errorCode defaults to 1 and so counts as failure.
			// GooglePlayPaymentActivity writes 0 after a consumed or subscription purchase, and 1
			// from complainAndFinish, with the message in result.
			int code = data.getIntExtra("errorCode", 1);
			String text = data.getStringExtra("result");
				
			if(code == 0) {
				mPurchaseCallback.onPaymentSucceeded();
			} else {
				mPurchaseCallback.onPaymentError(text);
			}
		}
    };

}
