/*
 * Binds the user's own vocabulary as tilted flashcards. Field filling, alternating rotation and
 * language-based visibility work as in the topic word list, but the heart is shown on every card
 * instead of depending on ownership.
 */
package com.allatra.widget;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allatra.R;
import com.allatra.helper.Utils;

import java.util.Locale;

public class UserVocabListAdapter extends CursorAdapter {

    private static final String[] PROJECTION = new String[] {
            "_id",
            "WordId",
            "English",
            "Chinese",
            "Pinyin",
            "LessonLanguage",
            "Example",
            "NativeTranslation"
    };

    public static Loader<Cursor> createLoader(Context context, Uri url) {
        return new CursorLoader(context, url, PROJECTION, null, null, null);
    }

    /**
     * Target language. If it is null, it is filled from the first inflated row's LessonLanguage
     * and kept after that.
     */
    private String mLanguage;

    public UserVocabListAdapter(Context context) {
        super(context, null, 0);
        mLanguage = Utils.getTargetLanguage(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView vocabView = (TextView) view.findViewById(R.id.vocab);
        TextView hanziView = (TextView) view.findViewById(R.id.hanzi);
        TextView pinyinView = (TextView) view.findViewById(R.id.pinyin);
        TextView englishView = (TextView) view.findViewById(R.id.english);
        TextView nativeView = (TextView) view.findViewById(R.id.native_trans);

        // Every field is set on each bind; which of them appear was fixed when the card was
        // inflated.
        vocabView.setText(cursor.getString(cursor.getColumnIndex("English")));
        hanziView.setText(cursor.getString(cursor.getColumnIndex("Chinese")));
        pinyinView.setText(cursor.getString(cursor.getColumnIndex("Pinyin")));
        englishView.setText(cursor.getString(cursor.getColumnIndex("English")));
        nativeView.setText(cursor.getString(cursor.getColumnIndex("NativeTranslation")));

        int position = cursor.getPosition();
        // Example: position 0 keeps 2 degrees and position 1 gets 360 - 2 = 358, so cards
        // alternate their lean. The rotation is applied only when the reported SDK level is 11 or
        // more.
        int rotation = 2;
        if (position % 2 != 0) {
            rotation = 360 - rotation;
        }
        if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
            view.findViewById(R.id.flashcard).setRotation(rotation);
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater i = LayoutInflater.from(context);
        View view = i.inflate(R.layout.flashcards_item, parent, false);
        if (mLanguage == null) {
            mLanguage = cursor.getString(cursor.getColumnIndex("LessonLanguage"));
        }
        // "en_US" shows the word and its native translation, and "zh_CN" shows hanzi, pinyin and
        // English. Any other language leaves the layout's visibility unchanged.
        if (mLanguage.equals(Locale.US.toString())) {
            view.findViewById(R.id.vocab).setVisibility(View.VISIBLE);
            view.findViewById(R.id.native_trans).setVisibility(View.VISIBLE);
        } else if (mLanguage.equals(Locale.PRC.toString())) {
            view.findViewById(R.id.hanzi).setVisibility(View.VISIBLE);
            view.findViewById(R.id.pinyin).setVisibility(View.VISIBLE);
            view.findViewById(R.id.english).setVisibility(View.VISIBLE);
        }
        // The heart is made visible at inflation and bindView never changes it, so it appears on
        // every card.
        view.findViewById(R.id.heart).setVisibility(View.VISIBLE);
        return view;
    }
}
