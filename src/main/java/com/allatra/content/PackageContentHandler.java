/*
 * Replaces the packages of one category, or those with no category, from a package response,
 * tagging each inserted row with the user and category ids held by the handler. The two-argument
 * constructor leaves both ids null and keeps the base class's one-day threshold. The four-argument
 * constructor passes 60 * 60 * 1000 = 3,600,000 ms, one hour.
 */
package com.allatra.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/*
 * Parses package data and stores it into the packages table.
 */
public class PackageContentHandler extends AllatraContentHandler {

    private static final String[] COLUMNS = {
            "Id",
            "Name",
            "Description",
            "Price",
            "Duration",
            "Photo",
            "TopicNum",
            "Display_Type",
            "IsOwned",
            "DaysLeft",
    };

    private String mUserId;
    private String mCategoryId;

    public PackageContentHandler(Context context, SQLiteOpenHelper openHelper) {
        super(context, openHelper);
        mUserId = null;
        mCategoryId = null;
    }

    public PackageContentHandler(Context context,
            SQLiteOpenHelper openHelper,
            String categoryId,
            String userId) {
        super(60 * 60 * 1000, new Bundle(),
                context,
                openHelper);
        this.mCategoryId = categoryId;
        mUserId = userId;
    }

    @Override
    protected Object getContent(String blah) throws JSONException {
        JSONObject result = new JSONObject(blah);
        if (!"Success".equals(result.getString("Result"))) {
            throw new JSONException(result.optString("ErrorDescription"));
        }
        JSONArray packages = result.getJSONArray("Packages");

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        // SQL "=?" never matches NULL, so the no-category case needs IS NULL and passes no
        // arguments.
        String where = mCategoryId == null ? "CategoryID IS NULL" : "CategoryID=?";
        db.beginTransaction();
        try {
            db.delete(AllatraProvider.PACKAGES_TABLE_NAME, where,
                    mCategoryId == null ? null : new String[]{mCategoryId});
            for (int i = 0; i < packages.length(); i++) {
                JSONObject pkg = packages.getJSONObject(i);
                ContentValues cv = new ContentValues();
                // UserId is not in COLUMNS, so this value is not replaced by the loop below.
                cv.put("UserId", mUserId);
                for (String column : COLUMNS) {
                    cv.put(column, pkg.optString(column));
                }
                // Storing null here is what lets the IS NULL delete find these rows on the next
                // refresh.
                cv.put("CategoryID", mCategoryId);

                // Failed inserts are logged and skipped; the transaction still commits.
                if (db.insert(AllatraProvider.PACKAGES_TABLE_NAME, null, cv) == -1) {
                    Log.e("Allatra", "Insert package error: " + cv.toString());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return null;
    }
}
