/*
 * Stores the word list of one lesson in one language. The Words array of a "Success" response is
 * written to the lesson vocab table after rows for the same LessonId and LessonLanguage are
 * deleted, all in a single transaction.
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

public class LessonVocabContentHandler extends AllatraContentHandler {
    /**
     * Only keys present and non-null in a word are copied, unlike the handlers that store missing
     * keys as empty strings.
     */
    private static final String[] COLUMNS = {
            "WordId",
            "English",
            "Chinese",
            "Pinyin",
            "PinyinTone",
            "Audio",
            "ChineseExample",
            "EnglishExample",
            "Image",
            "Definition",
            "PinyinExample",
            "PinyinExampleTone",
            "NativeTranslation",
            "WordType",
            "ExampleAudio",
            "NativeExampleTranslation",
            "ASRExampleGrammar",
            "ASRGrammar",
            "Origin",
            "Tip"
    };
    private String mLessonId;
    private String mLanguage;

    public LessonVocabContentHandler(Context context,
            SQLiteOpenHelper openHelper, String lessonId, String language) {
        super(context, openHelper);
        mLessonId = lessonId;
        mLanguage = language;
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
            // Both selection arguments are bound as strings, so mLessonId and mLanguage are
            // expected to be non-null.
            db.delete(AllatraProvider.LESSON_VOCABS_TABLE_NAME, "LessonId=? AND LessonLanguage=?",
                    new String[]{mLessonId, mLanguage});
            for (int i = 0; i < vocabs.length(); i++) {
                JSONObject vocab = vocabs.getJSONObject(i);
                ContentValues cv = new ContentValues();
                for (String column : COLUMNS) {
                    // isNull is true both for an absent key and for JSON null, so such columns are
                    // left out and the table's defaults apply.
                    if (!vocab.isNull(column)) {
                        cv.put(column, vocab.getString(column));
                    }
                }
                // The constructor's ids are put last and tag every row so it matches the delete
                // condition.
                cv.put("LessonId", mLessonId);
                cv.put("LessonLanguage", mLanguage);
                if (db.insert(AllatraProvider.LESSON_VOCABS_TABLE_NAME, null, cv) == -1) {
                    Log.e("Allatra", "Insert lesson vocab error: " + cv.toString());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            // Ending without setTransactionSuccessful, as when a Words entry is not an object,
            // rolls back the delete too.
            db.endTransaction();
        }

        return null;
    }
}
