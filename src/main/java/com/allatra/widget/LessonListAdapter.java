/*
 * Binds lesson rows from a cursor. Each row shows a name, a photo fetched through the image
 * loader, and a status icon derived from the lock flag and the pass and fail counts. The location
 * prefix is read once in the constructor and prepended to every Photo value before it goes through
 * Mvo.toMVO.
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
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;
import com.allatra.R;
import com.allatra.helper.Mvo;
import com.allatra.helper.Utils;

public class LessonListAdapter extends CursorAdapter {
    
    private static final String[] PROJECTION = new String[] {
            "_id",
            "Id",
            "UserId",
            "Name",
            "Display_Type",
            "Type",
            "Photo",
            "PlayURL",
            "PassedTimes",
            "FailedTimes",
            "LessonLanguage",
            "Locked",
            "TopicId"
    };
    
    public static Loader<Cursor> createLoader(Context context, Uri url) {
        return new CursorLoader(context, url, PROJECTION, null, null, null);
    }        
    
    protected final ImageLoader mImageLoader;
    private String mLocation;

    public LessonListAdapter(Context context) {
        super(context, null, 0);
        mImageLoader = ImageLoader.get(context);
        mLocation = Utils.getLocation(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        
        String name = cursor.getString(cursor.getColumnIndex("Name"));
        String photo = Mvo.toMVO(mLocation 
                + cursor.getString(cursor.getColumnIndex("Photo")));
        
        ImageView photoView = (ImageView) view.findViewById(R.id.photo);
        mImageLoader.bind(this, photoView, photo);
        TextView nameView = (TextView) view.findViewById(R.id.name);
        nameView.setText(name);
        ImageView status = (ImageView) view.findViewById(R.id.status);
        String locked = cursor.getString(cursor.getColumnIndex("Locked"));
        // Any Locked value other than the string "0", including null, counts as locked. Locked
        // rows are dimmed to half opacity and lose the status icon.
        if (!"0".equals(locked)) {
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                view.setAlpha(0.5f);    
                status.setVisibility(View.INVISIBLE);
            }
        } else {
            // Opacity is set back to full for unlocked rows so that a recycled view that was
            // dimmed does not stay dimmed. The alpha calls run only when the reported SDK level is
            // at least 11.
            if (Integer.parseInt(Build.VERSION.SDK) >= 11) {
                view.setAlpha(1.0f);    
            }
            int passed = cursor.getInt(cursor.getColumnIndex("PassedTimes"));
            // Passes take precedence over failures. A row with 2 passes and 3 failures shows the
            // tick, a row with 0 passes and 1 failure shows the cross, and a row with neither has
            // the icon hidden.
            if (passed > 0) {
                status.setImageResource(R.drawable.tik);
                status.setVisibility(View.VISIBLE);                      
            } else {
                int failed = cursor.getInt(cursor.getColumnIndex("FailedTimes"));
                if (failed > 0) {
                    status.setImageResource(R.drawable.cross_small);
                    status.setVisibility(View.VISIBLE);                      
                } else {
                    status.setVisibility(View.INVISIBLE);                      
                }
            }
        }
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater i = LayoutInflater.from(context);
        // Rows are inflated without being attached to the parent; the list attaches them itself.
        return i.inflate(R.layout.lesson_item, parent, false);
    }
}
