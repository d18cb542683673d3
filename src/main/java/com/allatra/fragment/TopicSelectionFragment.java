/*
 * Shows the topics of one chosen package as a vertical list of row views built from a loader
 * cursor, and sends each tap to a topic screen, a competition or the purchase flow. setPackage
 * stores the package id and either reloads at once or sets a flag that onResume acts on later. A
 * content observer is registered only between onResume and onPause, and it restarts the loader
 * whenever topic data changes. onLoadFinished rebuilds every row, so a row's child index equals
 * its cursor position, and onClick relies on that.
 */
package com.allatra.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allatra.MainActivity;
import com.allatra.R;
import com.allatra.TopicActivity;
import com.allatra.helper.Utils;
import com.allatra.provider.AllatraContract;
import com.allatra.service.Settings;
import com.allatra.widget.TopicListAdapter;

public class TopicSelectionFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, View.OnClickListener {
	private final static int LOADER_ENTRIES = 1;

	private TopicListAdapter adapter;
	private String pid, duration;
	private ProgressBar progressbar;
	private ContentObserver observer;
	private LinearLayout topics;
	/**
	 * Set when a package arrives while the views can't be rebuilt, and cleared by
	 * onPackageChanged.
	 */
	private boolean need_refresh = false;
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Log.d("Allatra", "TopicSelectionFragment::onActivityCreated()");
		adapter = new TopicListAdapter(getActivity());

		// Created here but active only once onResume registers it for the topics URI.
		observer = new ContentObserver(new Handler()) {
			public void onChange(boolean selfChange) {
				getLoaderManager().restartLoader(LOADER_ENTRIES, Bundle.EMPTY, TopicSelectionFragment.this);
			}
		};
	}

	/**
	 * A null pid is ignored, so the previous package's topics stay on screen. Calls made while not
	 * resumed are deferred, since onPackageChanged touches the topics layout, which exists only
	 * after onCreateView.
	 */
	public void setPackage(String pid, String duration) {
		//If user has selected a package, refresh the module. 
		//If the package is not selected, module for previous package will be displayed
		if (pid != null) {
			this.pid = pid;
			this.duration = duration;
			if (isResumed() && isAdded()) {
				onPackageChanged();
			} else {
				need_refresh = true;
			}
		}
	}

	private void onPackageChanged() {
		if (pid != null) {
			// Old rows are cleared at once so the previous package's topics don't show while the
			// new load runs.
			topics.removeAllViews();
			getLoaderManager().restartLoader(LOADER_ENTRIES, Bundle.EMPTY, this);
			need_refresh = false;
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Log.d("Allatra", "PackageSelectionFragment::onCreateView()");
		View v = inflater.inflate(R.layout.topic_list, container, false);
		topics = (LinearLayout)v.findViewById(R.id.topic_list);
		progressbar = (ProgressBar)v.findViewById(R.id.progressbar);
		return v;
	}

	@Override
	public void onPause() {
		super.onPause();
		getActivity().getContentResolver().unregisterContentObserver(observer);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.d("Allatra", "TopicSelectionFragment::onResume()");
		// Applies a package that was chosen while paused or before the view existed.
		if (need_refresh) {
			onPackageChanged();
		}
		// Registered with descendants enabled, so a change under any child of the topics URI also
		// reloads.
		getActivity().getContentResolver().registerContentObserver(AllatraContract.Topics.CONTENT_URI, true, observer);
	}

	public Cursor getCursor() {
		return adapter.getCursor();
	}
	
	private Uri getContentUri() {
		// Example: pid "7" gives {authority}/packages/7/topics?UserId={uid}.
		Uri.Builder builder = AllatraContract.AUTHORITY_URI.buildUpon();
		builder.appendPath("packages");
		builder.appendPath(pid);
		builder.appendPath("topics");
		builder.appendQueryParameter("UserId", Utils.getUserId(getActivity()));
		return builder.build();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		// The spinner shows on each start or restart and is hidden again at the end of
		// onLoadFinished.
		progressbar.setVisibility(View.VISIBLE);
		return TopicListAdapter.createLoader(getActivity(), getContentUri());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
		topics.removeAllViews();
		// Each row is built without a recycled view. The row and its buy button both use this
		// fragment as their click listener.
		for (int i=0; i<adapter.getCount(); i++) {
			View view = adapter.getView(i, null, null);
			cursor.moveToPosition(i);
			view.setOnClickListener(this);
			View buy = view.findViewById(R.id.buy);
			if (buy != null) {
				buy.setOnClickListener(this);
			}
			topics.addView(view);
		}
		// Shows whatever error the loader stored in the cursor's extras under this key.
		Utils.showError(getActivity(), (Throwable)cursor.getExtras().get("com.google.feeds.cursor.extra.ERROR"));
		progressbar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	@Override
	public void onClick(View v) {
		// A tapped row's child index is its cursor position. A buy button isn't a direct child, so
		// it yields -1 here, and the loop below finds the row that contains it.
		int i = topics.indexOfChild(v);
		if (v.getId() == R.id.buy) {
			for (int j=0; j<topics.getChildCount(); j++) {
				View view = topics.getChildAt(j);
				if (v.equals(view.findViewById(R.id.buy))) {
					i = j;
					break;
				}
			}
		}
		if (i != -1) {
			Cursor c = adapter.getCursor();
			if (c.moveToPosition(i)) {
				//Categories "12" and "19" open the competition instead of the topic.
				String category = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.category_key), "");
				if (category.equals("12") || category.equals("19")) {
					Settings.startCompetition(getActivity());
				} else {
					// Only owned or free topics open. Otherwise the purchase action runs, and only
					// when the purchase view is visible and the host is a MainActivity.
					if ("true".equals(c.getString(c.getColumnIndex("IsOwned"))) || "true".equals(c.getString(c.getColumnIndex("IsFree")))) {
						Intent intent = new Intent(getActivity(), TopicActivity.class);
						intent.putExtra("Id", c.getString(c.getColumnIndex("Id")));
						intent.putExtra("Photo", c.getString(c.getColumnIndex("Photo")));
						intent.putExtra("Name", c.getString(c.getColumnIndex("Name")));
						intent.putExtra("PassedLessonNum", c.getString(c.getColumnIndex("PassedLessonNum")));
						intent.putExtra("TotalLessonNum", c.getString(c.getColumnIndex("TotalLessonNum")));
						// The packages beside this list must be a PackageSelectionFragment or this cast
						// throws.
						intent.putExtra("PackageName", ((PackageSelectionFragment)getFragmentManager().findFragmentById(R.id.package_selection)).getPackageName());
						startActivity(intent);
					} else {
						TextView package_purchase = (TextView)getActivity().findViewById(R.id.purchase);
						if (package_purchase != null) {
							int visibility = package_purchase.getVisibility();
							if (visibility == View.VISIBLE && getActivity() instanceof MainActivity) {
								((MainActivity)getActivity()).onPurchase(v);
							}
						}
					}
				}
			}
		}
	}
}
