/*
 * Runs a Samsung in-app purchase through the shared SamsungIapHelper and reacts to its callbacks.
 * doPayment checks the IAP package, registers mPurchaseHandler for activity results and starts
 * account authorization. A result of request code 2 binds the IAP service, whose init success
 * reaches onSucceedInitIap, which starts the purchase. The purchase result (request code 1) is
 * checked and passed to the helper for verification, and onPurchaseFinished reports the final
 * outcome to mPurchaseCallback. getProductInfo follows a parallel bind path that fetches the item
 * list and filters it against mInfoItems for mInfoCallback.
 */
package com.allatra.payments;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.ViewGroup;

import com.allatra.WIGActivity;
import com.allatra.helper.Localization;
import com.allatra.payments.plasma.ItemVO;
import com.allatra.payments.plasma.PurchaseVO;
import com.allatra.payments.plasma.SamsungIapHelper;

import java.util.ArrayList;

import org.json.JSONObject;

public class SamsungPlasma2Payment extends BasePayment 
                                    implements SamsungIapHelper.OnInitIapListener, SamsungIapHelper.OnGetItemListListener,
                                    SamsungIapHelper.OnPurchaseListener {

    // IAP instance variable/object
    private SamsungIapHelper mSamsungIapHelper = null;
    
    /**
     * Passed to SamsungIapHelper.getInstance; the constructor sets it to 0 before that call, so
     * the initial 1 never reaches the helper.
     */
    private int mIapMode = 1;

    public SamsungPlasma2Payment(Context context, Handler callback, JSONObject item) {
        super(context, callback, item);

        mIapMode = 0;
        
        // The helper is created only when both the group and item IDs differ from "-1". Every
        // other method dereferences mSamsungIapHelper, so none of them may be called on an
        // instance built with a "-1" ID.
        if(!"-1".equals(mGroupId) && !"-1".equals(mItemId)){
            mSamsungIapHelper = SamsungIapHelper.getInstance(mContext, mIapMode);
            // Registering here routes the later safeInitIap success from bindIapService into
            // onSucceedInitIap.
            mSamsungIapHelper.setOnInitIapListener(this);
        }
    }

    /**
     * Second step of the payment path, run after account authorization returns RESULT_OK. A bind
     * result of 0 continues to safeInitIap; any other result closes the progress dialog that
     * doPayment opened and shows a bind-failure dialog.
     */
    private void bindIapService() {
        Log.i("AllatraPurchase", "bind IAP service");
        mSamsungIapHelper.bindIapService(new SamsungIapHelper.OnIapBindListener() {
            @Override
            public void onBindIapFinished(int result) {
                if (result == 0) {
                    mSamsungIapHelper.safeInitIap((Activity) mContext);
                } else {
                    mSamsungIapHelper.dismissProgressDialog();
                    mSamsungIapHelper.showIapDialog((Activity) mContext, 
                            Localization.getLocalizedText(mContext, "InAppPurchase"), 
                            "iap service bind failed", 
                            true, 
                            null);
                }
            }
        });
    }
    
    /**
     * Item-list counterpart of bindIapService. On a successful bind (result 0) it requests the
     * list for mGroupId, and the list arrives in onSucceedGetItemList. On failure it shows the
     * same dialog, but with false as the fourth argument instead of true.
     */
    private void bindItemListService() {
        Log.i("AllatraPurchase", "bind Item List service");
        mSamsungIapHelper.bindIapService(new SamsungIapHelper.OnIapBindListener() {

            @Override
            public void onBindIapFinished(int result) {
                if (result == 0) {
                    mSamsungIapHelper.safeGetItemList((Activity) mContext, mGroupId, 1, 10000, 
                            "02");
                } else {
                    mSamsungIapHelper.dismissProgressDialog();
                    mSamsungIapHelper.showIapDialog((Activity) mContext, 
                            Localization.getLocalizedText(mContext, "InAppPurchase"), 
                            "iap service bind failed", 
                            false, 
                            null);
                }
            }
        });
    }

    @Override
    public void getProductInfo() {
        Log.i(TAG, "getProductInfo");
        
        // Set before binding, because the list callback can only arrive after safeGetItemList
        // runs.
        mSamsungIapHelper.setOnGetItemListListener(this);
        
        // If the package is missing, only the install flow starts. If it is invalid, only a dialog
        // is shown. In neither case is mInfoCallback called from here.
        if (true == mSamsungIapHelper.isInstalledIapPackage(mContext)) {
            if (true == mSamsungIapHelper.isValidIapPackage(mContext)) {
                bindItemListService();
            } else {
                mSamsungIapHelper.showIapDialog((Activity) mContext, 
                        Localization.getLocalizedText(mContext, "InAppPurchase"), 
                        Localization.getLocalizedText(mContext, "InvalidIAPPackage"), 
                        true, 
                        null);
            }
        } else {
            mSamsungIapHelper.installIapPackage((Activity) mContext);
        }
    }

    @Override
    public void doPayment() {
        Log.i(TAG, "doPayment");
        
        // API levels 11 to 13 are turned away. The dialog's dismiss runnable reports the error,
        // and the early return keeps mPurchaseHandler from being registered.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB && Build.VERSION.SDK_INT <= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Runnable dismissListener = new Runnable() {
                @Override
                public void run() {
                    mPurchaseCallback.onPaymentError("Honeycomb is not supported");
                }
            };

            mSamsungIapHelper.showIapDialog((Activity) mContext, 
                    Localization.getLocalizedText(mContext, "InAppPurchase"), 
                    Localization.getLocalizedText(mContext, "InAppPurchaseRequiresSystemUpdate"), 
                    false, 
                    dismissListener);
            return;
        }
        
        ((WIGActivity) mContext).registerResultHandler(mPurchaseHandler);
        // The result handler registered just above feeds activity results into mPurchaseHandler.
        // This listener lets the helper report the end of the purchase through onPurchaseFinished.
        mSamsungIapHelper.setOnPurchaseListener(this);

        if (true == mSamsungIapHelper.isInstalledIapPackage(mContext)) {
            if (true == mSamsungIapHelper.isValidIapPackage(mContext)) {
                Log.i("AllatraPurchase", "start Account authorization");
                // This progress dialog stays up until a bind failure, an authorization cancel or
                // onSucceedInitIap dismisses it.
                mSamsungIapHelper.showProgressDialog(mContext);
                mSamsungIapHelper.startAccountActivity((Activity) mContext);
            } else {
                Log.i("AllatraPurchase", "show IAP Dialog");
                Runnable dismissListener = new Runnable() {
                    @Override
                    public void run() {
                        mPurchaseCallback.onPaymentError("Invalid IAP package");
                    }
                };

                mSamsungIapHelper.showIapDialog((Activity) mContext, 
                        Localization.getLocalizedText(mContext, "InAppPurchase"), 
                        Localization.getLocalizedText(mContext, "InvalidIAPPackage"), 
                        false, 
                        dismissListener);
            }
        } else {
            Log.i("AllatraPurchase", "install IAP Package");
            // After the install flow starts, no payment callback is issued from this method.
            mSamsungIapHelper.installIapPackage((Activity) mContext);
        }
    }

    @Override
    public void onSucceedInitIap() {
        Log.i("AllatraPurchase", "IAP init succeed");
        mSamsungIapHelper.dismissProgressDialog();
        
        ((WIGActivity) mContext).registerResultHandler(mHandler);
        mSamsungIapHelper.startPurchase((Activity) mContext, 1, 
                mGroupId, mItemId);
    }

    @Override
    public void onSucceedGetItemList(ArrayList<ItemVO> itemList) {
        mSamsungIapHelper.dismissProgressDialog();
        Log.i("AllatraPurchase", "IAP get item list succeed");
        
        ArrayList<Bundle> info = new ArrayList<Bundle>();
        for (ItemVO itemVO : itemList) {
            for (String id : mInfoItems) {
                if (itemVO.getItemId().equals(id)) {
                    Bundle bundle = new Bundle();
                    bundle.putString("formattedPrice", itemVO.getItemPriceString());
                    bundle.putString("productId", itemVO.getItemId());
                    info.add(bundle);
                    break;
                }
            }
        }
        
        mInfoCallback.onInfoSucceeded(info);
        
    }

    /**
     * Unpacks each activity result as packed by the sender: arg1 is the result code, arg2 the
     * request code, and obj the returned Intent.
     */
    private Handler mPurchaseHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            PurchaseVO purchaseVO = null;

            Bundle bundle = null;
            Intent intent = (Intent) msg.obj;
            int requestCode = msg.arg2;
            int resultCode = msg.arg1;

            Log.i("AllatraPurchase", "handler requestCode " + requestCode);
            Log.i("AllatraPurchase", "handler resultCode" + resultCode);

            switch (requestCode) {
            // account certification result
            case 2:
                // -1 and 0 are Activity.RESULT_OK and RESULT_CANCELED. Any other code does nothing
                // here and leaves the progress dialog open.
                if (-1 == resultCode) {
                    bindIapService();
                } else if (0 == resultCode) {
                    mSamsungIapHelper.dismissProgressDialog();
                    mSamsungIapHelper.showIapDialog((Activity) mContext, 
                            Localization.getLocalizedText(mContext, "SamsungAccountAuthentication"), 
                            Localization.getLocalizedText(mContext, "MsgAuthenticationHasBeenCancelled"), 
                            true, 
                            null);
                }
                break;
            // IAP payment result
            case 1:
                // These defaults stay in force when the Intent has no extras, so a RESULT_OK then
                // takes the non-zero status branch and shows a dialog with an empty message.
                int statusCode = 1;
                String errorString = "";

                if (null != intent) {
                    bundle = intent.getExtras();

                    if (null != bundle) {
                        String tpName = bundle.getString("THIRD_PARTY_NAME");
                        String itemId = bundle.getString("ITEM_ID");

                        statusCode = bundle.getInt("STATUS_CODE");
                        errorString = bundle.getString("ERROR_STRING");

                        String resultInfo = "3rdParty Name : " + tpName + "\n"
                                + "ItemId        : " + itemId + "\n"
                                + "StatusCode    : " + statusCode + "\n"
                                + "errorString   : " + errorString;

                        Log.i("AllatraPurchase", resultInfo);
                    } 
                    else {
                        mSamsungIapHelper.showIapDialog((Activity) mContext, 
                                Localization.getLocalizedText(mContext, "PaymentError"), 
                                Localization.getLocalizedText(mContext, "MsgPaymentWasNotProcessedSuccessfully"), 
                                true, 
                                null);
                    }
                } else {
                    // A null Intent leaves without a dialog or any callback.
                    break;
                }

                if (-1 == resultCode) {
                    // Only status 0 under RESULT_OK parses RESULT_OBJECT into a PurchaseVO and
                    // hands it to the helper for verification. A non-zero status shows the error
                    // string the purchase activity returned.
                    if(statusCode == 0){
                        purchaseVO = new PurchaseVO(bundle.getString("RESULT_OBJECT"));
                        mSamsungIapHelper.verifyPurchaseResult((Activity) mContext, purchaseVO);
                    }
                    else{
                        mSamsungIapHelper.showIapDialog((Activity) mContext, 
                                Localization.getLocalizedText(mContext, "PaymentError"), 
                                errorString, 
                                true, 
                                null);
                    }
                } else if (0 == resultCode) {
                    mSamsungIapHelper.showIapDialog((Activity) mContext, 
                            Localization.getLocalizedText(mContext, "PaymentCancelled"), 
                            Localization.getLocalizedText(mContext, "MsgPaymentCancelled"), 
                            true, 
                            null);
                }
                break;
            default:
                break;
            }
        }
    };
    
    @Override
    public void onPurchaseFinished(boolean success){
        if(success) {
            mPurchaseCallback.onPaymentSucceeded();
        } else {
            mPurchaseCallback.onPaymentError("Purchase error");
        }
    }

    @Override
    public boolean hasUI() {
        // This payment has no screen of its own, so showUI adds nothing to root.
        return false;
    }

    @Override
    public void showUI(ViewGroup root, IPaymentResult callback) {
    }
}
