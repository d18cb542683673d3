/*
 * Refreshes the topics of one package for one user. The Topics entries of a "Success" response are
 * inserted after the rows with the same PackageId are deleted. Both steps run inside one
 * transaction, so a parse error midway leaves the previous topics in place.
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

public class TopicContentHandler extends AllatraContentHandler {
    /**
     * Values are copied with optString; absent keys become empty strings, including
     * numeric-looking fields such as Price.
     */
    private static final String[] TOPIC_COLUMNS = {
            "Id",
            "Name",
            "Photo",
            "Locked",
            "Price",
            "IsOwned",
            "PassedLessonNum",
            "TotalLessonNum",
            "IsFree"
    };

    private String mUserId;
    private String mPackageId;

    public TopicContentHandler(Context context,
            SQLiteOpenHelper openHelper,
            String packageId, String userId) {
        super(context,
                openHelper);
        mContext = context;
        mOpenHelper = openHelper;
        mUserId = userId;
        mPackageId = packageId;
    }

    @Override
    protected Object getContent(String blah) throws JSONException {
        JSONObject result = new JSONObject(blah);
        if (!"Success".equals(result.getString("Result"))) {
            throw new JSONException(result.optString("ErrorDescription"));
        }
        JSONArray topics = result.getJSONArray("Topics");

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String where = "PackageId=?";
        db.beginTransaction();
        try {
            // String.valueOf turns a null mPackageId into the text "null" for the binding.
            db.delete(AllatraProvider.TOPICS_TABLE_NAME, where, new String[]{String.valueOf(mPackageId)});
            for (int i = 0; i < topics.length(); i++) {
                JSONObject topic = topics.getJSONObject(i);
                ContentValues cv = new ContentValues();
                for (String column : TOPIC_COLUMNS) {
                    cv.put(column, topic.optString(column));
                }
                // The constructor's ids are written last and tag each row with the package used in
                // the delete.
                cv.put("UserId", mUserId);
                cv.put("PackageId", mPackageId);

                // A rejected row is logged and skipped; the others still commit.
                if (db.insert(AllatraProvider.TOPICS_TABLE_NAME, null, cv) == -1) {
                    Log.e("Allatra", "Insert topic error: " + cv.toString());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return null;
    }
}
