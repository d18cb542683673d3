/*
 * Builds a header bar by inflating a layout into a caller-supplied container, replacing whatever
 * the container held, and sends taps on its settings and favourite icons to one shared click
 * handler. onCreateView must run first, since it stores the context and the layout that onClick
 * and setBackButtonText use; until then setBackButtonText does nothing. Each call shows or hides
 * the back and refresh views, and a launcher for another installed app appears only for certain
 * provider IDs.
 */
package com.allatra;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allatra.helper.Utils;
import com.allatra.service.Settings;

public class ActionBar implements View.OnClickListener
{
	private ViewGroup mLayout;
	private Context mContext;
	
	public void onCreateView(final Context context,
		LayoutInflater inflater,
		ViewGroup container,
		boolean displayBackButton,
		boolean displayRefreshButton,
		View.OnClickListener refreshClickListener)
    {
		mContext = context;
		// Inflating with a null parent means the root's layout params from XML are not applied;
		// the view is attached by hand in the next two steps.
		mLayout = (ViewGroup)inflater.inflate(R.layout.action_bar, null);
		// Clearing first keeps a repeated call from stacking several bars in the same container.
		container.removeAllViews();
		container.addView(mLayout);
		
		ImageView btn = (ImageView)mLayout.findViewById(R.id.setting);
		btn.setOnClickListener(this);
		btn = (ImageView)mLayout.findViewById(R.id.favourite);
		btn.setOnClickListener(this);

		if(!displayBackButton) {
			View view = mLayout.findViewById(R.id.back);
			if(view != null) {
				view.setVisibility(View.GONE);
			}
		}
		
		// When false, the refresh view keeps the visibility the layout gives it; a null listener
		// leaves it visible but with no click handler.
		if(displayRefreshButton) {
			View view = mLayout.findViewById(R.id.refreshData);
			if(view != null) {
				
				view.setVisibility(View.VISIBLE);
				if (refreshClickListener != null) {
					view.setOnClickListener(refreshClickListener);
				}
			}
		}
		
		// The ID is compared with equals on the returned value, so a null ID would throw here.
		String spid = Settings.getSPID(context);
		if(spid.equals("1115") || spid.equals("1116") || spid.equals("1118")) {
			// For these service providers, offer a shortcut to the hotel app when it is installed
			if(Utils.checkIfAppInstalled(context, "com.roadhouse.cirrusdev")) {
				View view = mLayout.findViewById(R.id.startHotel);
				if(view != null) {
					view.setVisibility(View.VISIBLE);
					view.setOnClickListener(new View.OnClickListener() {
						public void onClick(View v) {
							PackageManager pm = context.getPackageManager();
							Intent launchIntent = pm.getLaunchIntentForPackage("com.roadhouse.cirrusdev");
							context.startActivity(launchIntent);
						}
					});
				}
			}
		}			
	}
	
	/**
	 * Only the settings and favourite icons are registered with this listener, so any other view
	 * ID falls through without action.
	 */
	public void onClick(View v)
	{ 
		if (v.getId() == R.id.setting) {
			Intent intent = new Intent(mContext, SettingsActivity.class); 
			mContext.startActivity(intent);
		} else if(v.getId() == R.id.favourite) {
			Intent intent = SettingsActivity.getFlashcardsIntent(mContext, false); 
			// With CLEAR_TOP, if that activity is already in the task, the activities above it are
			// finished instead of a new copy being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			mContext.startActivity(intent);
		}
	}
	
	public void setBackButtonText(String text) {
		if(mLayout != null) {
			// The back view is cast to TextView, so the layout's back element must be a TextView
			// or a subclass of it.
			TextView txt = (TextView)mLayout.findViewById(R.id.back);
			if(txt != null) {
				txt.setText(text);
			}
		}
	}
}
