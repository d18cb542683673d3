package com.allatra.payments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.allatra.AllatraActivity;
import com.allatra.payments.googleplay.IabHelper;
import com.allatra.payments.googleplay.IabResult;
import com.allatra.payments.googleplay.Inventory;
import com.allatra.payments.googleplay.Purchase;

public class GooglePlayPaymentActivity extends AllatraActivity {
	// Debug tag, for logging
    static final String TAG = "Google Play Payments";
    private String sku;
    private String mOrderId;
    private String base64EncodedPublicKey;
    // The helper object
    IabHelper mHelper;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mOrderId = getIntent().getStringExtra("orderId");
		sku = getIntent().getStringExtra("sku");
		
		base64EncodedPublicKey = getIntent().getStringExtra("base64EncodedPublicKey");
		
        // Create the helper, passing it our context and the public key to verify signatures with
        mHelper = new IabHelper(this, base64EncodedPublicKey);

        // enable debug logging (for a production application, you should set this to false).
        mHelper.enableDebugLogging(true);
        
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
        	   public void onIabSetupFinished(IabResult result) 
        	   {
        	      if (!result.isSuccess()) {
        	    	  // Oh no, there was a problem.
        	        complainAndFinish("Problem setting up in-app billing: " + result);
        	         
        	         return;
        	      }

        	      // Hooray, IAB is fully set up.
        	        Log.d(TAG, "Setup successful.");
    	            
        	        try {
        	        	mHelper.launchPurchaseFlow(GooglePlayPaymentActivity.this, sku, 10001,                                
        		                mPurchaseFinishedListener, mOrderId);
        	            } catch (IabHelper.IabAsyncInProgressException e) {
        	            	complainAndFinish("Error launching purchase flow. Another async operation in progress.");
        	              }
        	   }
        });        
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Pass on the activity result to the helper for handling
        Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
        if (!mHelper.handleActivityResult(requestCode, resultCode, data)) {
            // not handled, so handle it ourselves (here's where you'd
            // perform any handling of activity results not related to in-app
            // billing...
            super.onActivityResult(requestCode, resultCode, data);
        }
        else {
            Log.d(TAG, "onActivityResult handled by IABUtil.");
        }
    }
	
    // We're being destroyed. It's important to dispose of the helper here!
    @Override
    public void onDestroy() {
        super.onDestroy();

        Log.d(TAG, "Destroying helper.");
        if (mHelper != null) {
            mHelper.disposeWhenFinished();
        }
        mHelper = null;
    }
    
    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            if (result.isFailure()) {  // Handle error
            	complainAndFinish("Error purchasing " + result);
                    
                return;
            }                    
            
            String type = purchase.getItemType();      
    		// check if subscription
    		if(type.equals("subs")){
        		Intent data = getIntent();
        		data.putExtra("errorCode", 0);
        		data.putExtra("result", result + "");
        		setResult(Activity.RESULT_OK, data);
        		finish(); 
        		
        		return;
    		}else{
    			Log.d(TAG, "Purchase successful. Starting to consume");
    			try {
    				mHelper.consumeAsync(purchase, mConsumeFinishedListener);
    			} catch (IabHelper.IabAsyncInProgressException e) {
    				complainAndFinish("Error consuming product. Another async operation in progress.");
    				
    				return;
    			}
    		}
          
        }
    };
    
    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result, Inventory inventory) {
           
            Log.d(TAG, "Query inventory finished.");
            
            // Is it a failure?
            if (result.isFailure()) {
            	complainAndFinish("Failed to query inventory: " + result);
            	
                return;
            }

            Log.d(TAG, "Query inventory was successful.");
            
            // Check for product consumption
            Purchase purchase = inventory.getPurchase(sku);
            if(purchase != null){
	            try {
	                mHelper.consumeAsync(purchase, mConsumeFinishedListener);
	            } catch (IabHelper.IabAsyncInProgressException e) {
	            	complainAndFinish("Error consuming product. Another async operation in progress.");
	            	
	            	return;
	            }
            }
            
        }
    };
    
    // Called when consumption is complete
    IabHelper.OnConsumeFinishedListener mConsumeFinishedListener = new IabHelper.OnConsumeFinishedListener() {
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            if (result.isSuccess()) {                
        		Intent data = getIntent();
        		data.putExtra("errorCode", 0);
        		data.putExtra("result", result + "");
        		setResult(Activity.RESULT_OK, data);
        		finish();                
            }
            else {
            	complainAndFinish("Error consuming " + result);
            	
                return;
            }
        }
    };
    
    // Reports the error back to the caller and closes the activity.
    void complainAndFinish(String message) {
        Log.e(TAG, "Error: " + message);
        Intent data = getIntent();
		data.putExtra("errorCode", 1);		
		data.putExtra("result", message);
		setResult(Activity.RESULT_OK, data);
        finish();
    }

}
