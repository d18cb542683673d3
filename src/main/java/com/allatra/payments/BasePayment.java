/*
 * Turns a page's payment request into PaymentParams and fields, and turns a vendor's outcome into
 * a JSON answer for the page. Subclasses override getProductInfo and doPayment and report only
 * through mInfoCallback or mPurchaseCallback. Those callbacks build the result object, and answer
 * wraps it with the page's callback name and posts it to the Handler. The Handler handles the
 * message later on its own looper, not inside the vendor's call.
 */
package com.allatra.payments;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.allatra.platformapi.JavaBridge;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The base of the javaBridge's payment plugins, and the plugin of a vendor that this app does not
 * support. It reads the page's request (the item's fields as PaymentParams names them, "orderId",
 * "GroupId", "InfoItems" and the page's "resultCallback") and answers the page through the
 * Handler: a purchase with JavaBridge.PAYMENT_PURCHASE_CALLBACK, product info with
 * PAYMENT_INFO_CALLBACK, each result {"Result": "Success" or "Fail", ...}.
 */
public class BasePayment implements IPayment {
    /**
     * Subclasses overwrite this in their constructors.
     */
    protected String TAG = "BasePayment";
    protected final Context mContext;
    protected final Handler mHandler;
    protected final JSONObject mData;
    protected final PaymentParams mParams;
    protected String mOrderId;
    protected String mItemId;
    protected String mGroupId;
    protected List<String> mInfoItems;

    /**
     * Each outcome becomes {"Result", "orderId", "itemId", "error"}. A null error drops the
     * "error" key, because org.json removes a key that is put with null.
     */
    protected IPaymentResult mPurchaseCallback = new IPaymentResult() {
        @Override
        public void onPaymentSucceeded() {
            answer(JavaBridge.PAYMENT_PURCHASE_CALLBACK, purchaseResult("Success", null));
        }

        @Override
        public void onPaymentError(String message) {
            answer(JavaBridge.PAYMENT_PURCHASE_CALLBACK, purchaseResult("Fail", message));
        }

        @Override
        public void onPaymentCancelled() {
            // A third Result value, "Cancelled", with no error key.
            answer(JavaBridge.PAYMENT_PURCHASE_CALLBACK, purchaseResult("Cancelled", null));
        }
    };

    protected InfoResult mInfoCallback = new InfoResult() {
        @Override
        public void onInfoSucceeded(ArrayList<Bundle> items) {
            try {
                JSONArray list = new JSONArray();
                for (Bundle item : items) {
                    // A Bundle that lacks either key gives null, so that field is left out of the
                    // item.
                    list.put(new JSONObject().put("id", item.getString("productId")).put("price", item.getString("formattedPrice")));
                }
                answer(JavaBridge.PAYMENT_INFO_CALLBACK, new JSONObject().put("Result", "Success").put("items", list));
            } catch (JSONException e) {
                // On failure the page gets no info answer at all.
                e.printStackTrace();
            }
        }

        @Override
        public void onInfoError(String message) {
            try {
                answer(JavaBridge.PAYMENT_INFO_CALLBACK, new JSONObject().put("Result", "Fail").put("error", message));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    /** The product info that a plugin reports. */
    public interface InfoResult {
        void onInfoSucceeded(ArrayList<Bundle> items);

        void onInfoError(String message);
    }

    public BasePayment(Context context, Handler handler, JSONObject data) {
        mContext = context;
        mHandler = handler;
        mData = data;
        mParams = new PaymentParams();
        // optString gives "" for an absent key and optInt gives 0, so this constructor never
        // leaves these fields null.
        mParams.mItemId = data.optString(PaymentParams.PURCHASE_PARAM_ID);
        mParams.mParentId = data.optString(PaymentParams.PURCHASE_PARAM_PARENT_ID);
        mParams.mItemName = data.optString(PaymentParams.PURCHASE_PARAM_NAME);
        mParams.mItemDescription = data.optString(PaymentParams.PURCHASE_PARAM_DESCRIPTION);
        mParams.mPrice = data.optString(PaymentParams.PURCHASE_PARAM_PRICE);
        // The total starts equal to the price.
        mParams.mTotal = mParams.mPrice;
        mParams.mDuration = data.optString(PaymentParams.PURCHASE_PARAM_DURATION);
        mParams.mCurrency = data.optString(PaymentParams.PURCHASE_PARAM_CURRENCY);
        mParams.mItemImageUrl = data.optString(PaymentParams.PURCHASE_PARAM_IMAGE_URL);
        mParams.mItemType = data.optInt(PaymentParams.PURCHASE_PARAM_ITEM_TYPE);
        JSONArray infoItems = data.optJSONArray(PaymentParams.PURCHASE_PARAM_INFO_ITEMS);
        // Without an "InfoItems" array, mInfoItems stays null, and subclasses must fall back to
        // the single item.
        if (infoItems != null) {
            mParams.mInfoItems = new ArrayList<>();
            for (int i = 0; i < infoItems.length(); i++) mParams.mInfoItems.add(infoItems.optString(i));
        }
        mOrderId = data.optString("orderId");
        mItemId = mParams.mItemId;
        mGroupId = data.optString("GroupId");
        mInfoItems = mParams.mInfoItems;
    }

    /** A plugin that a screen runs for an item, with no page to answer. */
    public BasePayment(Context context, PaymentParams params) {
        // Here mOrderId and mGroupId stay null until a subclass sets them. The empty mData gives
        // answer a callback of "".
        mContext = context;
        mHandler = null;
        mData = new JSONObject();
        mParams = params;
        mItemId = params.mItemId;
        mInfoItems = params.mInfoItems;
    }

    @Override
    public void getProductInfo() {
        mInfoCallback.onInfoError("Vendor not supported");
    }

    @Override
    public void doPayment() {
        mPurchaseCallback.onPaymentError("Vendor not supported");
    }

    @Override
    public boolean hasUI() {
        // With false here, the empty showUI has nothing to draw.
        return false;
    }

    @Override
    public void showUI(ViewGroup container, IPaymentResult callback) {
    }

    /**
     * Keys are literals and values are strings, so the checked exception is rethrown unchecked.
     */
    private JSONObject purchaseResult(String result, String error) {
        try {
            return new JSONObject().put("Result", result).put("orderId", mOrderId).put("itemId", mItemId).put("error", error);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private void answer(int what, JSONObject result) {
        try {
            // The message object is {"callback": the page's resultCallback or "", "result":
            // result}, and what selects the JavaBridge branch that handles it.
            JSONObject message = new JSONObject().put("callback", mData.optString("resultCallback")).put("result", result);
            mHandler.sendMessage(mHandler.obtainMessage(what, message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
