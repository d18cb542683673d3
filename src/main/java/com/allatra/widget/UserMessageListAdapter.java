/*
 * Cursor adapter for the message list. createLoader queries a given URI with this adapter's
 * columns. Each user_message_item row gets four text fields copied directly from the cursor.
 */
package com.allatra.widget;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.allatra.R;

/**
 * The user's messages: each row shows the subject, the sender, the date and the content.
 */
public class UserMessageListAdapter extends CursorAdapter {

    /**
     * CursorAdapter requires _id. Subject, SendName, CreateDate and Content feed the row's four
     * text views.
     */
    private static final String[] PROJECTION = new String[] {
            "_id",
            "MessageId",
            "Subject",
            "SendName",
            "CreateDate",
            "Content"
    };

    /**
     * No selection or sort order is given, so the rows come in whatever order the provider returns
     * for the URI.
     */
    public static Loader<Cursor> createLoader(Context context, Uri url) {
        return new CursorLoader(context, url, PROJECTION, null, null, null);
    }

    public UserMessageListAdapter(Context context) {
        super(context, null, 0);
    }

    /**
     * CreateDate is shown exactly as the cursor's string, with no date formatting applied.
     */
    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView) view.findViewById(R.id.subject)).setText(cursor.getString(cursor.getColumnIndex("Subject")));
        ((TextView) view.findViewById(R.id.sender)).setText(cursor.getString(cursor.getColumnIndex("SendName")));
        ((TextView) view.findViewById(R.id.date)).setText(cursor.getString(cursor.getColumnIndex("CreateDate")));
        ((TextView) view.findViewById(R.id.content)).setText(cursor.getString(cursor.getColumnIndex("Content")));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // With attachToRoot false, the list attaches the row itself, while parent still supplies
        // the layout params.
        return LayoutInflater.from(context).inflate(R.layout.user_message_item, parent, false);
    }
}
