/*
 * Replaces one user's messages with the Messages array of a "Success" response, deleting rows by
 * mUserId and inserting each message in one transaction.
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

public class UserMessageContentHandler extends AllatraContentHandler {
    /**
     * All six keys are copied with optString, so missing ones, UserId included, are stored as
     * empty strings.
     */
    private static final String[] COLUMNS = {
            "Subject",
            "SendName",
            "UserId",
            "Content",
            "MessageId",
            "CreateDate"
    };
    private String mUserId;

    public UserMessageContentHandler(Context context,
            SQLiteOpenHelper openHelper,
            String userId) {
        super(context,
                openHelper);
        mUserId = userId;
    }

    @Override
    protected Object getContent(String blah) throws JSONException {
        JSONObject result = new JSONObject(blah);
        if (!"Success".equals(result.getString("Result"))) {
            throw new JSONException(result.optString("ErrorDescription"));
        }
        JSONArray messages = result.getJSONArray("Messages");

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Deletion uses mUserId, while the UserId of inserted rows comes from each message, so
            // the two match only when the response carries the same id. String.valueOf turns a
            // null id into "null".
            db.delete(AllatraProvider.MESSAGES_TABLE_NAME, "UserId=?", new String[]{String.valueOf(mUserId)});
            for (int i = 0; i < messages.length(); i++) {
                JSONObject message = messages.getJSONObject(i);
                ContentValues cv = new ContentValues();
                for (String column : COLUMNS) {
                    cv.put(column, message.optString(column));
                }

                // Rejected rows are logged and skipped.
                if (db.insert(AllatraProvider.MESSAGES_TABLE_NAME, null, cv) == -1) {
                    Log.e("Allatra", "Insert user message error: " + cv.toString());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            // Rolls back the delete if anything threw before setTransactionSuccessful.
            db.endTransaction();
        }

        return null;
    }
}
