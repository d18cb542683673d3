/*
 * Refreshes the lessons of one topic for one user from a lesson response. After a "Success" Result
 * check, rows whose TopicId matches mTopicId are deleted and each Lessons entry is inserted with
 * the topic and user ids attached. All of this runs in one transaction, which rolls back if
 * parsing fails midway.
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

public class LessonContentHandler extends AllatraContentHandler {
    /**
     * Copied with optString, so absent keys become empty strings.
     */
    private static final String[] LESSON_COLUMNS = {
            "Id",
            "Name",
            "Display_Type",
            "Type",
            "Photo",
            "PlayURL",
            "LessonLanguage",
            "Locked",
    };

    private String mUserId;
    private String mTopicId;

    public LessonContentHandler(Context context,
            SQLiteOpenHelper openHelper,
            String topicId, String userId) {
        super(context,
                openHelper);
        mContext = context;
        mOpenHelper = openHelper;
        mUserId = userId;
        mTopicId = topicId;
    }

    @Override
    protected Object getContent(String blah) throws JSONException {
        JSONObject result = new JSONObject(blah);
        if (!"Success".equals(result.getString("Result"))) {
            throw new JSONException(result.optString("ErrorDescription"));
        }
        JSONArray lessons = result.getJSONArray("Lessons");

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        String where = "TopicId=?";
        db.beginTransaction();
        try {
            // Only this topic's lessons are replaced; String.valueOf turns a null mTopicId into
            // the text "null".
            db.delete(AllatraProvider.LESSONS_TABLE_NAME, where, new String[]{String.valueOf(mTopicId)});
            for (int i = 0; i < lessons.length(); i++) {
                JSONObject lesson = lessons.getJSONObject(i);
                ContentValues cv = new ContentValues();
                for (String column : LESSON_COLUMNS) {
                    cv.put(column, lesson.optString(column));
                }
                // optInt yields 0 when a counter is missing or not numeric.
                cv.put("PassedTimes",
                        lesson.optInt("PassedTimes"));
                cv.put("FailedTimes",
                        lesson.optInt("FailedTimes"));
                // Ids from the constructor are written after the JSON columns, so every row is
                // tagged with the topic used in the delete above.
                cv.put("UserId", mUserId);
                cv.put("TopicId", mTopicId);

                // Rejected rows are only logged; the rest still commit.
                if (db.insert(AllatraProvider.LESSONS_TABLE_NAME, null, cv) == -1) {
                    Log.e("Allatra", "Insert lesson error: " + cv.toString());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return null;

    }
}
