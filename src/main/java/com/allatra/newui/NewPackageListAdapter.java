/*
 * Fills a package row with the package's Name and photo. The photo comes from the local image
 * cache when Utils.setCachedImage finds it, and is otherwise bound through the shared ImageLoader
 * for asynchronous loading.
 */
package com.allatra.newui;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;
import com.allatra.R;
import com.allatra.helper.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPackageListAdapter extends JSONArrayAdapter {
	
    private ImageLoader mImageLoader;
    private Context mContext;
	
	public NewPackageListAdapter(Context context, int itemLayoutResId, JSONArray items) {
		super(context, itemLayoutResId, items);
		 mImageLoader = ImageLoader.get(context);
		 mContext = context;
	}

	protected void populateView(View view, JSONObject item) throws JSONException {
        TextView name = (TextView) view.findViewById(R.id.name);
        
        String title = item.getString("Name");
        name.setText(title);
        
        // Photo is appended to the Utils.getLocation prefix. A missing Photo field throws here,
        // after the name is already shown but before any image is set.
        String photo = Utils.getLocation(context) + item.getString("Photo");
        
        ImageView img = (ImageView) view.findViewById(R.id.photo);
        
        if(!Utils.setCachedImage(mContext, img, photo)) {
        	mImageLoader.bind(img, photo, null);  // Load the image asynchronously
        }
		
	}


}
