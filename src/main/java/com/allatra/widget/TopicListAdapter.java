/*
 * Binds topic rows from a cursor. Each row shows a name and a photo, plus a progress line, a
 * free-trial marker or a buy prompt, depending on whether the topic is owned, free or neither. The
 * adapter passes itself to the image loader as the callback. The location prefix is read once in
 * the constructor.
 */
package com.allatra.widget;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.cursoradapter.widget.CursorAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;
import com.allatra.R;
import com.allatra.helper.Localization;
import com.allatra.helper.Mvo;
import com.allatra.helper.Utils;

public class TopicListAdapter extends CursorAdapter implements ImageLoader.Callback {
    
    private static final String[] PROJECTION = new String[] {
            "_id",
            "Id",
            "Name",
            "Photo",
            "Locked",
            "Price",
            "IsOwned",
            "PassedLessonNum",
            "TotalLessonNum",
            "IsFree",
            "PackageId"
    };
    
    public static Loader<Cursor> createLoader(Context context, Uri url) {
        return new CursorLoader(context, url, PROJECTION, null, null, null);
    }
    
    protected final ImageLoader mImageLoader;
    private String mLocation;
    /**
     * Kept for string and localization lookups during binding.
     */
    private Context mContext;

    public TopicListAdapter(Context context) {
        super(context, null, 0);
        mContext = context;
        mImageLoader = ImageLoader.get(context);
        mLocation = Utils.getLocation(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        String name = cursor.getString(cursor.getColumnIndex("Name"));
        String photo = Mvo.toMVO(mLocation 
                + cursor.getString(cursor.getColumnIndex("Photo")));
        ImageView photoView = (ImageView) view.findViewById(R.id.photo);
        mImageLoader.bind(photoView, photo, this);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        nameView.setText(name);
        String locked = cursor.getString(cursor.getColumnIndex("Locked"));
        // The buy label is fetched for every row but shown only when the topic is neither owned
        // nor free.
        String price = mContext.getString(R.string.buy);
        TextView progress = (TextView) view.findViewById(R.id.progress);
        // The branches are checked in order against the exact string "true". Owned therefore takes
        // precedence over free, and any other value, including null, falls through to the next
        // check.
        if ("true".equals(cursor.getString(
                cursor.getColumnIndex("IsOwned")))) {
            String total = cursor.getString(
                    cursor.getColumnIndex("TotalLessonNum"));
            // Only an owned topic whose Locked value is "0" gets its buy view selected and a
            // progress line. For example, passed "3" and total "10" become "3", the localized word
            // for Of, then "10".
            if ("0".equals(locked)) {
                View v = view.findViewById(R.id.buy);
                if (v != null) {
                    v.setSelected(true);
                }
                String passed = cursor.getString(
                        cursor.getColumnIndex("PassedLessonNum"));
                String strOf = Localization.getLocalizedText(mContext, "Of");
                progress.setText(String.format("%s %s %s", passed, strOf, total));
                progress.setVisibility(View.VISIBLE);
            }
            // Owned and free topics hide the price button when the layout has one.
            Button b = (Button) view.findViewById(R.id.price);
            if (b != null) {
                b.setVisibility(View.GONE);
            }
        } else if ("true".equals(cursor.getString(
                cursor.getColumnIndex("IsFree")))) {
            progress.setText(Localization.getLocalizedText(mContext, "FreeTrial"));
            progress.setVisibility(View.VISIBLE);
            View v = view.findViewById(R.id.free_trial);
            if (v != null) {
                v.setVisibility(View.VISIBLE);
            }
            Button b = (Button) view.findViewById(R.id.price);
            if (b != null) {
                b.setVisibility(View.GONE);
            }
        } else {
            // Layouts with a price button show the buy label on it and hide the progress line.
            // Layouts without one put the label in the progress line and reveal the locked marker
            // instead.
            Button b = (Button) view.findViewById(R.id.price);
            if (b != null) {
                b.setText(price);
                b.setVisibility(View.VISIBLE);
                progress.setVisibility(View.GONE);
            } else {
                progress.setText(price);
                View v = view.findViewById(R.id.locked);
                if (v != null) {
                    v.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater i = LayoutInflater.from(context);
        return i.inflate(R.layout.topic_item, parent, false);
    }

    /**
     * A successful load or a failed one leaves the row unchanged.
     */
    @Override
    public void onImageLoaded(ImageView view, String url) {
        // do nothing
    }

    @Override
    public void onImageError(ImageView view, String url, Throwable error) {
        // do nothing        
    }
}
