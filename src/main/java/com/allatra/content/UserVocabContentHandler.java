/*
 * Replaces one user's saved words for one language with the Words array of a "Success" response,
 * tagging each row with mUserId and mLanguage, in one transaction.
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

public class UserVocabContentHandler extends AllatraContentHandler {
    /**
     * Only keys present with a non-null value are copied into a row.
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
    };
    private String mUserId;
    private String mLanguage;

    public UserVocabContentHandler(Context context,
            SQLiteOpenHelper openHelper, String userId, String language) {
        super(context, openHelper);
        mUserId = userId;
        mLanguage = language;
    }

    @Override
    protected Object getContent(String blah) throws JSONException {
        JSONObject result = new JSONObject(blah);
        if (!"Success".equals(result.getString("Result"))) {
            throw new JSONException(result.optString("ErrorDescription"));
        }

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Both arguments are bound as strings, so mUserId and mLanguage are expected to be
            // non-null.
            db.delete(AllatraProvider.USER_VOCABS_TABLE_NAME, "UserId=? AND LessonLanguage=?",
                    new String[]{mUserId, mLanguage});
            // Read after the delete, inside the transaction: a missing Words array throws here and
            // the rollback keeps the old rows.
            JSONArray vocabs = result.getJSONArray("Words");
            for (int i = 0; i < vocabs.length(); i++) {
                JSONObject vocab = vocabs.getJSONObject(i);
                ContentValues cv = new ContentValues();
                for (String column : COLUMNS) {
                    if (!vocab.isNull(column)) {
                        cv.put(column, vocab.getString(column));
                    }
                }
                // Put after the JSON columns, these replace any LessonLanguage from the word, so
                // every row matches the delete condition.
                cv.put("UserId", mUserId);
                cv.put("LessonLanguage", mLanguage);

                // Failed inserts are only logged; the rest still commit.
                if (db.insert(AllatraProvider.USER_VOCABS_TABLE_NAME, null, cv) == -1) {
                    Log.e("Allatra", "insert user vocab error: " + cv.toString());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return null;
    }
}
