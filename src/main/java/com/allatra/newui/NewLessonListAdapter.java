/*
 * Fills a lesson row from a lesson JSON object. It sets the photo from the cache or through an
 * asynchronous load, the name, a selected background when the lesson's Id matches the one given at
 * construction, and a locked, passed or failed state. Each row is tagged with its lesson Id so
 * later code can read the lesson back from the view.
 */
package com.allatra.newui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;
import com.allatra.R;
import com.allatra.helper.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewLessonListAdapter extends JSONArrayAdapter {
	protected final ImageLoader mImageLoader;
	protected final Context mContext;
	protected final String mSelectedLessonId;

	public NewLessonListAdapter(Context context, int itemLayoutResId, JSONArray items, String selectedLessonId) {
		super(context, itemLayoutResId, items);
		mContext = context;
		mImageLoader = ImageLoader.get(context);
		mSelectedLessonId = selectedLessonId;
	}
	
	protected void populateView(View view, JSONObject item) throws JSONException {
		
		String id = item.getString("Id");
		String name = item.getString("Name");
		// The photo address is the item's Photo value prefixed with Utils.getLocation.
		String photo = Utils.getLocation(context) + item.getString("Photo");
		
		// Output the photo
        ImageView img = (ImageView) view.findViewById(R.id.photo);
        
        if(!Utils.setCachedImage(mContext, img, photo)) {
        	mImageLoader.bind(this, img, photo);  // Load the image asynchronously
        }

        view.setTag(id);
	
        // The background is only set for a match, never cleared; this relies on the base adapter
        // inflating a fresh row each time.
        if(id.equals(mSelectedLessonId)) {
        	view.setBackgroundResource(R.drawable.lesson_background_selected);
        }
        

		// Output the name
        TextView nameView = (TextView) view.findViewById(R.id.name);
        nameView.setText(name);
        
        ImageView status = (ImageView) view.findViewById(R.id.status);
        String locked = item.getString("Locked");
         
        // Any Locked value other than the string "0" counts as locked. Locked rows are dimmed to
        // half opacity and their status icon hidden, but only on API 11 and up, since
        // View.setAlpha does not exist earlier.
        if(!"0".equals(locked)) {
        	if(Integer.parseInt(Build.VERSION.SDK) >= 11) {
        		view.setAlpha(0.5f);
            	status.setVisibility(View.INVISIBLE);
        	}
        } else {
        	if(Integer.parseInt(Build.VERSION.SDK) >= 11)
        		view.setAlpha(1f);

        	int passedTimes = item.getInt("PassedTimes");
        	
     		// A pass outranks failures. PassedTimes 1 with FailedTimes 3 shows the tick,
     		// PassedTimes 0 with FailedTimes 3 shows the cross, and both 0 hides the icon.
     		if(passedTimes > 0) {
     			status.setImageResource(R.drawable.tik);
     			status.setVisibility(View.VISIBLE);
     		} else
     		{
     			int failedTimes =  item.getInt("FailedTimes");

	        	if(failedTimes > 0) {
	     			status.setImageResource(R.drawable.cross_small);
	     			status.setVisibility(View.VISIBLE);
	     		} else {
	     			status.setVisibility(View.INVISIBLE);
	     		}
     		}
        }
	}

}
