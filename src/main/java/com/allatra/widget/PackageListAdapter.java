/*
 * Cursor adapter for a list of packages. createLoader builds a CursorLoader for a given URI with
 * this adapter's columns, and the loaded cursor is handed to the adapter. Each row inflates
 * package_item, shows the Name, and asks the image loader to fetch the photo from a URL made of
 * the stored location plus the Photo column.
 */
package com.allatra.widget;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.allatra.R;
import com.allatra.helper.Utils;
import com.google.android.imageloader.ImageLoader;

/**
 * The packages of a category as a list: each row shows the package's photo and name.
 */
public class PackageListAdapter extends CursorAdapter {

    /**
     * bindView reads only Name and Photo, and CursorAdapter requires _id.
     */
    private static final String[] PROJECTION = new String[] {
            "_id",
            "Id",
            "Name",
            "Price",
            "IsOwned",
            "Duration",
            "Photo"
    };

    /**
     * No selection, arguments or sort order are given, so the URI alone chooses the rows and the
     * provider's default order applies.
     */
    public static Loader<Cursor> createLoader(Context context, Uri url) {
        return new CursorLoader(context, url, PROJECTION, null, null, null);
    }

    private final ImageLoader mImageLoader;
    private final String mLocation;

    public PackageListAdapter(Context context) {
        super(context, null, 0);
        mImageLoader = ImageLoader.get(context);
        // The location is read once in the constructor, so every row's photo URL uses the same
        // prefix.
        mLocation = Utils.getLocation(context);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        TextView name = (TextView) view.findViewById(R.id.name);
        name.setText(cursor.getString(cursor.getColumnIndex("Name")));
        ImageView photo = (ImageView) view.findViewById(R.id.photo);
        // Plain string concatenation with no separator added, so the location and the stored Photo
        // value must fit together as they are.
        mImageLoader.bind(this, photo, mLocation + cursor.getString(cursor.getColumnIndex("Photo")));
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        // The row is inflated without attaching it; the list attaches it after bindView.
        return LayoutInflater.from(context).inflate(R.layout.package_item, parent, false);
    }
}
