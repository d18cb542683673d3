/*
 * Binds each topic JSON object to one row view, filling its photo, its name and a status area that
 * shows a free-trial label, a buy price, lesson progress or a lock. populateView picks the status
 * by reading IsOwned, IsFree and Locked, and the constructor's wholePackageOwned flag overrides
 * per-topic ownership. Several optional views are null-checked before use, so they may be absent
 * from a layout.
 */
package com.allatra.newui;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;
import com.allatra.R;
import com.allatra.helper.Localization;
import com.allatra.helper.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter used to manage Topic's under a particular Allatra package
 */
public class NewTopicListAdapter extends JSONArrayAdapter {
	protected Context mContext;
	protected final ImageLoader mImageLoader;
    /** Flag to show whether whole package is owned */
    protected boolean mWholePackageOwned = false;
	
	/** 
	 * Default public constructor
	 * @param context
	 * @param itemLayoutResId
	 * @param items
	 * @param wholePackageOwned
	 */
	public NewTopicListAdapter(Context context, int itemLayoutResId, JSONArray items, boolean wholePackageOwned)
	{
		super(context, itemLayoutResId, items);
		mContext = context;
        mImageLoader = ImageLoader.get(context);
        mWholePackageOwned = wholePackageOwned;
	}

    /** Return true if whole package is owned */
    public boolean wholePackageIsOwned() {
        return mWholePackageOwned;
    }

    /** Populate view with data from JSON Object */
	@Override
	protected void populateView(View view, JSONObject obj) throws JSONException
	{
		String name = obj.getString("Name");
		String photo = Utils.getLocation(context) + obj.getString("Photo");

		// Photo
        ImageView photoView = (ImageView) view.findViewById(R.id.photo);
        // Uses the cached image when one is available; only when setCachedImage returns false does
        // the loader fetch the URL into the view.
        if (!Utils.setCachedImage(mContext, photoView, photo))
            mImageLoader.bind(photoView, photo, null);
		
		// Name
		TextView nameView = (TextView) view.findViewById(R.id.name);
		nameView.setText(name);


        // Locked and the localized Buy label are read for every row, so an object without Locked
        // throws JSONException even when the not-owned branch never uses it.
        String locked = obj.getString("Locked");
        String price = Localization.getLocalizedText(context, "Buy");

		// Progress
		TextView progress = (TextView) view.findViewById(R.id.progress);
		
		// Exact string comparison: any IsOwned value other than "true", such as "True", counts as
		// not owned unless the whole package is owned.
		if (!mWholePackageOwned && !"true".equals(obj.getString("IsOwned"))) {
			if ("true".equals(obj.getString("IsFree"))) {
				progress.setText(Localization.getLocalizedText(context, "FreeTrial"));
				progress.setVisibility(View.VISIBLE);
				
				TextView v = (TextView) view.findViewById(R.id.free_trial);
				if (v != null) {
					v.setText(Localization.getLocalizedText(context, "FreeTrial2"));
					v.setVisibility(View.VISIBLE);	
				}

                Button b = (Button) view.findViewById(R.id.price);
                if (b != null)
                    b.setVisibility(View.GONE);
			} else {
				// Layouts with a price button show the Buy label there and hide progress;
				// otherwise the label goes into the progress text and the lock view is shown.
				Button b = (Button) view.findViewById(R.id.price);
				if (b != null) {
					b.setText(price);
					b.setVisibility(View.VISIBLE);			
					progress.setVisibility(View.GONE);
				} else {
					progress.setText(price);
                    View v = view.findViewById(R.id.locked);
                    if (v != null)
                        v.setVisibility(View.VISIBLE);
				}
			}
		} else {
            String total = obj.getString("TotalLessonNum");

            // "0" means unlocked; any other value, such as "1", dims the row and hides progress.
            if ("0".equals(locked)) {
                View v = view.findViewById(R.id.buy);
                if (v != null)
                    v.setSelected(true);

                // View.setAlpha exists only from API level 11, hence the check on the parsed SDK
                // string.
                if (Integer.parseInt(Build.VERSION.SDK) >= 11)
                    view.setAlpha(1.0f);

                String passed = obj.getString("PassedLessonNum");
                String strOf = Localization.getLocalizedText(context, "Of");
                // For example passed "3", total "10" and the localized Of word give "3 Of 10".
                progress.setText(String.format("%s %s %s", passed, strOf, total));

                progress.setVisibility(View.VISIBLE);
                view.findViewById(R.id.locked).setVisibility(View.GONE);
            } else {
                if (Integer.parseInt(Build.VERSION.SDK) >= 11)
                    view.setAlpha(0.5f);

                progress.setVisibility(View.GONE);
                view.findViewById(R.id.locked).setVisibility(View.VISIBLE);
            }
			
			// Owned rows never show the price button, whether locked or not.
			Button b = (Button) view.findViewById(R.id.price);
			if (b != null)
				b.setVisibility(View.GONE);		
		}
	}
}
