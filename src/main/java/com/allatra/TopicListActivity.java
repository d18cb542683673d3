/*
 * Shows the topic list for one package and offers a purchase option when the package is not owned.
 * onCreate reads the package details from the intent, passes the package id to the
 * TopicListFragment and starts a background task that asks the content provider whether the
 * current user owns the package. If the answer is not "true", the purchase view is shown.
 * onPurchase opens PurchaseActivity for a result, and a successful purchase hides that view again.
 */
package com.allatra;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.allatra.fragment.TopicListFragment;
import com.allatra.helper.Utils;
import com.allatra.provider.AllatraContract;

public class TopicListActivity extends AllatraActivity
{
    /**
     * This one constant serves both as the request code for startActivityForResult and as the
     * "ItemType" sent to PurchaseActivity.
     */
    private static final int PURCHASE_PACKAGE = 1;
    
    private String mPackageId;
    private String mPkgName;
    private String mPrice;
    private String mPhoto;
    private String mDuration;
    private String mCategoryId;
    
    /**
     * This is assigned only in onPostExecute, and only when the package is found not to be owned.
     */
    private TextView    mPurchase;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.topic_list);

        Intent intent = getIntent();
        mPkgName      = intent.getStringExtra("Name");
        mPrice        = intent.getStringExtra("Price");
        intent.getStringExtra("IsOwned");
        mPackageId    = intent.getStringExtra("Id");
        mPhoto        = intent.getStringExtra("Photo");
        mDuration     = intent.getStringExtra("Duration");
        mCategoryId   = intent.getStringExtra("CategoryID");
        
        TextView tv_name = (TextView)findViewById(R.id.package_name);
        tv_name.setText(mPkgName);
        
        // The fragment is declared in the layout, so it exists right after setContentView and can
        // receive the package id before the ownership check starts.
        TopicListFragment fragment = (TopicListFragment)getSupportFragmentManager().findFragmentById(R.id.topic_list);
        fragment.setPackage(mPackageId);
            
        // The ownership query runs in doInBackground, off the main thread; only onPostExecute
        // touches the views.
        GetPackagePurchaseStatusTask task = new GetPackagePurchaseStatusTask();
        task.execute();
    }
    
    public String getPkgName()
    {
        return mPkgName;
    }
    
    public String getDuration()
    {
        return mDuration;
    }
    
    public String getPkgPhoto()
    {
        return mPhoto;
    }
    
    public String getCategoryId()
    {
        return mCategoryId;
    }
    
    @SuppressLint("NewApi") public void onPurchase(View v)
    {
            Intent intent = new Intent (this, PurchaseActivity.class);
            Bundle args = new Bundle();
            // "ParentId" carries the category id, and the remaining keys copy the package details
            // received in onCreate.
            args.putBoolean("IsActivity", true);
            args.putInt("ItemType", PURCHASE_PACKAGE);
            args.putString("Name", mPkgName);
            args.putString("Price", mPrice);
            args.putString("Duration", mDuration);
            args.putString("Id", mPackageId);
            args.putString("Photo", mPhoto);
            args.putString("ParentId", mCategoryId);
            
            intent.putExtras(args);
            
            startActivityForResult(intent, PURCHASE_PACKAGE);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any other request code, or a cancelled purchase, leaves the purchase view as it is.
        if (requestCode == PURCHASE_PACKAGE && resultCode == RESULT_OK) {
            mPurchase.setVisibility(View.GONE);
        }
    }
    
    private class GetPackagePurchaseStatusTask extends AsyncTask<Void, Void, String>
    {
        @Override
        protected void onPreExecute() //this runs on UI thread
        {
        }

        @Override
        protected String doInBackground(Void... param)
        {
            // The query reads only the "IsOwned" column, with the package id bound to the "Id=?"
            // placeholder instead of concatenated into the where clause.
            final String[] PROJECTION = { "IsOwned" };
            
            // The default "false" is kept when the cursor is null, empty or cannot move to its
            // first row, so an unknown state counts as not owned.
            String IsOwned = "false";
            String where = "Id=?";
            String[] whereArgs = { mPackageId };
            
            // The query URI is scoped to the package's category and to the current user id, so
            // ownership is checked per user.
            Uri uri = AllatraContract.getPackagesUri(mCategoryId, Utils.getUserId(TopicListActivity.this)); 
            Cursor packageCursor = getContentResolver().query(uri, PROJECTION, where, whereArgs, null);
            
            if(packageCursor != null && packageCursor.getCount() > 0) {
                if(packageCursor.moveToFirst()) {
                    IsOwned = (packageCursor.getString(packageCursor.getColumnIndex("IsOwned")));
                }
            }
            // The cursor is closed whenever one was returned, whether or not it held rows.
            if (packageCursor != null) {
                packageCursor.close();
            }
            
            return IsOwned;
        }

        @Override
        protected void onPostExecute(String result) //this runs on UI thread
        {
            Log.d("Allatra", "Package is owned = " + result);
            // Only the exact string "true" counts as owned; a null result or any other spelling
            // shows the purchase view with the buy label.
            if (!"true".equals(result)) {
                mPurchase = (TextView)findViewById(R.id.purchase);
                mPurchase.setVisibility(View.VISIBLE);
                mPurchase.setText(getString(R.string.buy));
            }
        }
    }
}
