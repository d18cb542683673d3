package com.allatra;

import android.os.Bundle;

import com.allatra.fragment.PackagePurchaseDialogFragment;

/**
 * Hosts the purchase of a package or topic as a screen: the intent's extras (IsActivity, ItemType, Name, Price,
 * Duration, Id, Photo, ParentId) are PackagePurchaseDialogFragment's arguments, and it sets RESULT_OK on a purchase.
 */
public class PurchaseActivity extends AllatraActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            PackagePurchaseDialogFragment fragment = new PackagePurchaseDialogFragment();
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commit();
        }
    }
}
