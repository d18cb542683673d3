/*
 * Cursor adapter for a spinner of categories. It starts with no cursor and is given one later.
 * Each row inflates category_item and fills only the name text, from the Name column.
 */
package com.allatra.widget;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.allatra.R;

/**
 * The categories in MainActivity's spinner: each row shows the category's name.
 */
public class CategorySpinnerAdapter extends CursorAdapter {

    /**
     * Public column list for the category query. CursorAdapter requires the _id column, and
     * bindView reads only Name.
     */
    public static final String[] PROJECTION = new String[] {
            "_id",
            "Id",
            "Name",
            "targetLanguage"
    };

    public CategorySpinnerAdapter(Context context) {
        super(context, null, 0);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView name = (TextView) view.findViewById(R.id.name);
        // The cursor must include a Name column, as PROJECTION lists.
        name.setText(cursor.getString(cursor.getColumnIndex("Name")));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // With attachToRoot false, the spinner attaches the row itself, while parent still
        // supplies the layout params.
        return LayoutInflater.from(context).inflate(R.layout.category_item, parent, false);
    }
}
