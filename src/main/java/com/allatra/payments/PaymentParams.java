/*
 * Holds the details of one item to be purchased in public fields that the payment classes read
 * directly, such as mItemId, mPrice and mCurrency. The Bundle constructor fills these fields from
 * the PURCHASE_PARAM_* keys.
 */
package com.allatra.payments;

import android.os.Bundle;

import java.util.List;

public class PaymentParams{
	public String mCurrency;
	public String mItemImageUrl;
	public String mItemId;
	public String mParentId;
	public String mItemName;	
	public String mPrice;
	public String mTotal;
	public String mDuration;
	public String mItemDescription;
	public int mItemType;
	public List<String> mInfoItems;
	
	// Constants for purchase info intent
	public static final String PURCHASE_PARAM_IMAGE_URL = "ItemImageUrl";
	public static final String PURCHASE_PARAM_NAME = "Name";
	public static final String PURCHASE_PARAM_DESCRIPTION = "Description";
	public static final String PURCHASE_PARAM_PRICE = "Price";
	public static final String PURCHASE_PARAM_DURATION = "Duration";
	public static final String PURCHASE_PARAM_ID = "Id";
	public static final String PURCHASE_PARAM_PARENT_ID = "ParentId";
	public static final String PURCHASE_PARAM_ITEM_TYPE = "ItemType";
	public static final String PURCHASE_PARAM_CURRENCY = "Currency";
	public static final String PURCHASE_PARAM_INFO_ITEMS = "InfoItems";
	
	public PaymentParams(){
		
	}
	
	/**
	 * Keys absent from the Bundle leave the String fields null and mItemType 0; mInfoItems is not
	 * set here and stays null.
	 */
	public PaymentParams(Bundle data){
		mItemType = data.getInt(PURCHASE_PARAM_ITEM_TYPE);
		mItemName = data.getString(PURCHASE_PARAM_NAME);
		mItemDescription = data.getString(PURCHASE_PARAM_DESCRIPTION);
		mPrice = data.getString(PURCHASE_PARAM_PRICE);
		mDuration = data.getString(PURCHASE_PARAM_DURATION);
		mItemId = data.getString(PURCHASE_PARAM_ID);
		mParentId = data.getString(PURCHASE_PARAM_PARENT_ID);
		// mTotal starts equal to mPrice, so a Price of "4.99" gives a total of "4.99".
		mTotal = mPrice;
		mCurrency = data.getString(PURCHASE_PARAM_CURRENCY);
		mItemImageUrl = data.getString(PURCHASE_PARAM_IMAGE_URL);
		
	}

}
