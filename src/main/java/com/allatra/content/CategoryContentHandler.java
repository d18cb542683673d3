/*
 * Replaces the whole categories table with the list from a category response. The reply must
 * report Result "Success"; then every old row is deleted and each entry of Categorys is inserted,
 * all inside one transaction.
 */
package com.allatra.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CategoryContentHandler extends AllatraContentHandler {
    /**
     * Top-level keys copied as text; a missing key is stored as an empty string because optString
     * returns "" for it.
     */
    private static final String[] COLUMNS = {
            "Id",
            "Name",
            "Description",
            "Photo",
            "targetLanguage"
    };

    public CategoryContentHandler(Context context,
            SQLiteOpenHelper openHelper) {
        super(context,
                openHelper);
    }

    @Override
    protected Object getContent(String blah) throws JSONException {
        JSONObject result = new JSONObject(blah);
        // A missing Result key makes getString throw; any other value than "Success" raises a
        // JSONException carrying ErrorDescription, or "" when that is absent.
        if (!"Success".equals(result.getString("Result"))) {
            throw new JSONException(result.optString("ErrorDescription"));
        }
        JSONArray categorys = result.getJSONArray("Categorys");

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            db.delete(AllatraProvider.CATEGORYS_TABLE_NAME, null, null);
            for (int i = 0; i < categorys.length(); i++) {
                JSONObject category = categorys.getJSONObject(i);
                ContentValues cv = new ContentValues();
                for (String column : COLUMNS) {
                    cv.put(column, category.optString(column));
                }
                //add cutoffs values
                JSONObject cutoffs = category.optJSONObject("Cutoffs");
                // Without a Cutoffs object the five cutoff columns are left out of the row, so the
                // table's own defaults apply.
                if (cutoffs != null) {
                    cv.put("CutoffExcellent",
                            cutoffs.optString("excellent"));
                    cv.put("CutoffGood",
                            cutoffs.optString("good"));
                    cv.put("CutoffFairHigh",
                            cutoffs.optString("fairHigh"));
                    cv.put("CutoffFairMedium",
                            cutoffs.optString("fairMedium"));
                    cv.put("CutoffFairLow",
                            cutoffs.optString("fairLow"));
                }
                // A failed insert is logged and skipped; the transaction is still committed, so
                // the table can end up with fewer rows than the response lists.
                if (db.insert(AllatraProvider.CATEGORYS_TABLE_NAME, null, cv) == -1) {
                    Log.e("Allatra", "Insert category error: " + cv.toString());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            // If anything throws before setTransactionSuccessful, ending here rolls back, so the
            // earlier delete is undone and the old categories remain.
            db.endTransaction();
        }

        return null;
    }
}
