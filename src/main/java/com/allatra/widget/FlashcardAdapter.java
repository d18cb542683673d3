/*
 * Binds flashcard rows from a vocabulary cursor, showing one chosen column per card and sizing
 * each card by its distance from a focused position. Callers create a loader with one of the two
 * projections, then set the column and focus through changeColumn and changePosition; each setter
 * triggers a rebind. newView records the inflated layout's padding, and bindView restores it
 * before applying per-row widths, paddings and text sizes.
 */
package com.allatra.widget;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Rect;
import android.net.Uri;
import android.util.TypedValue;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allatra.R;

public class FlashcardAdapter extends CursorAdapter {

    /**
     * Columns loaded for the user's word list; bindView reads only the column named by mColumn, so
     * that name must be one of these.
     */
    private static final String[] USER_VOCAB_PROJECTION = new String[] {
            "_id",
            "WordId",
            "English",
            "Chinese",
            "Pinyin",
            "TopicId",
            "LessonLanguage",
            "Example",
            "NativeTranslation",
            "Audio"
    };
    private static final String[] TOPIC_VOCAB_PROJECTION = new String[] {
        "_id",
        "WordId",
        "English",
        "Chinese",
        "Pinyin",
        "TopicId",
        "LessonLanguage",
        "Example",
        "NativeTranslation",
        "IsOwned",
        "Audio"
    };
    
    public static Loader<Cursor> createTopicVocabLoader(Context context, Uri url) {
        return new CursorLoader(context, url, TOPIC_VOCAB_PROJECTION, null, null, null);
    }
    
    public static Loader<Cursor> createUserVocabLoader(Context context, Uri url) {
        return new CursorLoader(context, url, USER_VOCAB_PROJECTION, null, null, null);
    }
    
    private int mPosition;
    /**
     * Name of the cursor column shown on each card. It must be set through changeColumn before
     * rows are bound, because bindView calls equals on it.
     */
    private String mColumn;
    /**
     * Padding of the first inflated card. It is restored on every bind so that a recycled card
     * does not keep the wide padding given to distant rows.
     */
    private Rect mDefaultPadding;
    
    public FlashcardAdapter(Context context) {
        super(context, null, 0);
    }
    
    public void changePosition(int position) {
        mPosition = position;
        notifyDataSetChanged();
    }
    
    public void changeColumn(String column) {
        mColumn = column;
        notifyDataSetChanged();
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView t = (TextView) view.findViewById(R.id.text);
        if (t != null) {
            t.setText(cursor.getString(cursor.getColumnIndex(mColumn)));
            // Example: with mPosition 5, row 5 gives 0 and is drawn wide with large text. Rows 4
            // and 6 give 1 and -1, so they are narrow with default padding. Row 7 gives -2 and
            // also gets 100 px side padding.
            int diffPosition = mPosition - cursor.getPosition();
            view.setPadding(mDefaultPadding.left, mDefaultPadding.top, mDefaultPadding.right, mDefaultPadding.bottom);
            if (diffPosition == 0) {
                t.setMaxWidth(context.getResources().getDimensionPixelSize(R.dimen.large_flashcard_width));
                if (mColumn.equals("Example")) {
                    t.setTextSize(35.0f);
                } else {
                    // The one-argument setTextSize calls use sp units, but this dimension is
                    // already converted to pixels, so the unit is given explicitly.
                    t.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(R.dimen.t64sp));
                }
            } else {
                t.setMaxWidth(context.getResources().getDimensionPixelSize(R.dimen.small_flashcard_width));
                if (diffPosition > 1 || diffPosition < -1) {
                    view.setPadding(100, 0, 100, 0);
                }
                if (mColumn.equals("Example")) {
                    t.setTextSize(10.0f);
                } else {
                    t.setTextSize(20.0f);
                }
            }
        } else {
            TextView t1 = (TextView) view.findViewById(R.id.text1);
            t1.setText(cursor.getString(cursor.getColumnIndex(mColumn)));
            if (mColumn.equals("Example")) {
                t1.setTextSize(35.0f);
            } else {
                t1.setTextSize(55.0f);                
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater i = LayoutInflater.from(context);
        View v = i.inflate(R.layout.flashcard_view, parent, false);
        if (mDefaultPadding == null) {
            mDefaultPadding = new Rect(v.getPaddingLeft(), v.getPaddingTop(), v.getPaddingRight(), v.getPaddingBottom());
        }
        return v;
    }

    public boolean hasError() {
        Cursor cursor = getCursor();
        return (cursor != null 
                && cursor.getExtras().containsKey("com.google.feeds.cursor.extra.ERROR"));
    }

}
