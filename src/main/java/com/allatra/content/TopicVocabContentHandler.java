/*
 * Replaces the vocabulary of one topic with the Words array of a "Success" response, inside one
 * transaction. Rows are deleted by mTopicId, but each inserted row's TopicId is whatever the word
 * itself carries, since this handler adds no ids of its own.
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

public class TopicVocabContentHandler extends AllatraContentHandler {
    /**
     * Only keys present with a non-null value are copied; the rest are left out of the row.
     */
    private static final String[] COLUMNS = {
            "WordId",
            "English",
            "Chinese",
            "Pinyin",
            "PinyinTone",
            "Audio",
            "CreateDate",
            "TopicId",
            "UnitId",
            "PackageID",
            "LessonLanguage",
            "Example",
            "NativeTranslation",
            "IsOwned",
    };
    private String mTopicId;

    public TopicVocabContentHandler(Context context,
            SQLiteOpenHelper openHelper, String topicId) {
        super(context, openHelper);
        mTopicId = topicId;
    }

    @Override
    protected Object getContent(String blah) throws JSONException {
        JSONObject result = new JSONObject(blah);
        if (!"Success".equals(result.getString("Result"))) {
            throw new JSONException(result.optString("ErrorDescription"));
        }
        JSONArray vocabs = result.getJSONArray("Words");

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Words whose own TopicId differs from mTopicId are inserted but are not covered by
            // this delete on a later refresh.
            db.delete(AllatraProvider.TOPIC_VOCABS_TABLE_NAME, "TopicId=?", new String[]{mTopicId});
            for (int i = 0; i < vocabs.length(); i++) {
                JSONObject vocab = vocabs.getJSONObject(i);
                ContentValues cv = new ContentValues();
                for (String column : COLUMNS) {
                    if (!vocab.isNull(column)) {
                        cv.put(column, vocab.getString(column));
                    }
                }
                // Failed inserts are only logged; the transaction still commits.
                if (db.insert(AllatraProvider.TOPIC_VOCABS_TABLE_NAME, null, cv) == -1) {
                    Log.e("Allatra", "Insert topic vocab error: " + cv.toString());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            // Reached without setTransactionSuccessful when parsing throws, which rolls back the
            // delete.
            db.endTransaction();
        }

        return null;
    }
}
