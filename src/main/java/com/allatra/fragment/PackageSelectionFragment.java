/*
 * Shows the packages of one category as inflated item views inside a LinearLayout, each with a
 * photo and a name, and keeps track of one selected item. A CursorLoader over the content provider
 * supplies the rows, and onLoadFinished rebuilds the item views from the cursor and then clicks
 * the first one. The first click on an item selects it, passes its id and duration to the target
 * TopicSelectionFragment, and updates the package name and purchase views in the host activity. A
 * second click on the item that is already selected opens PackageInfoDialogFragment. A content
 * observer, active between onResume and onPause, requeries the cursor to refresh the purchase
 * view.
 */
package com.allatra.fragment;

import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;
import com.allatra.R;
import com.allatra.helper.Utils;
import com.allatra.provider.AllatraContract;

public class PackageSelectionFragment extends Fragment
	implements View.OnClickListener, LoaderManager.LoaderCallbacks<Cursor>, ImageLoader.Callback
{

	/**
	 * These are the columns requested from the provider. Every column this class reads by name
	 * must appear here, or getColumnIndex returns -1.
	 */
	private static final String[] PROJECTION = new String[] { "Id", "Name", "Price", "Photo", "IsOwned", "Duration",
			"TopicNum", "StartDate" };
	private static final int LOADER_ENTRIES = 1;

	private LinearLayout mPackages;
	private ProgressBar mProgressBar;
	private ImageLoader mImageLoader;
	private String mLocation;
	private Cursor mCursor;
	private String mCategoryId;
	/**
	 * Holds the index of the selected child in mPackages, which is also its cursor row, because
	 * onLoadFinished adds one view per row in order. A value of -1 means no item is selected.
	 */
	private int mLastSelectedPosition = -1;
	private ContentObserver mObserver;
	private boolean mNeedRefresh = false;

	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Log.d("Allatra", "PackageSelectionFragment::onActivityCreated()");

		mImageLoader = ImageLoader.get(getActivity());
		mLocation = Utils.getLocation(getActivity());

		// The Handler is bound to the looper of the thread that runs onActivityCreated, so
		// onChange is delivered on that thread and can update views.
		mObserver = new ContentObserver(new Handler())
		{
			@Override
			public void onChange(boolean selfChange)
			{
				// requery refreshes the same cursor in place and leaves the item views untouched;
				// only the purchase view for the selected row is updated. When nothing is
				// selected, moveToPosition(-1) returns false and nothing changes.
				if (mCursor != null && mCursor.requery())
				{
					if (mCursor.moveToPosition(mLastSelectedPosition))
					{
						TextView mPackagePurchase = (TextView)getActivity().findViewById(R.id.purchase);
						if (null != mPackagePurchase)
						{
							// The purchase view is shown only when IsOwned is exactly the string
							// "false"; any other value, null included, hides it.
							if ("false".equals(mCursor.getString(mCursor.getColumnIndex("IsOwned"))))
							{
								mPackagePurchase.setVisibility(View.VISIBLE);
							}
							else
							{
								mPackagePurchase.setVisibility(View.INVISIBLE);
							}
						}
					}
				}
			}
		};
	}

	@Override
	public void onPause()
	{
		super.onPause();
		// This pairs with the registration in onResume, so change notifications reach the fragment
		// only while it is resumed.
		getActivity().getContentResolver().unregisterContentObserver(mObserver);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d("Allatra", "PackageSelectionFragment::onResume()");

		if (mNeedRefresh)
			onCategoryChanged();

		// Passing false for notifyForDescendants means only notifications for exactly this URI
		// trigger the observer.
		getActivity().getContentResolver().registerContentObserver(AllatraContract.Packages.CONTENT_URI, false, mObserver);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		Log.d("Allatra", "PackageSelectionFragment::onCreateView()");
		View v = inflater.inflate(R.layout.package_list, container, false);
		mPackages = (LinearLayout)v.findViewById(R.id.packages);
		mProgressBar = (ProgressBar)v.findViewById(R.id.progressbar);

		return v;
	}

	public void setCategory(String id)
	{
		Log.d("Allatra", "PackageSelectionFragment::setCategory()" + id);
		mCategoryId = id;
		if (isResumed() && isAdded())
		{
			onCategoryChanged();
		}
		else
		{
			mNeedRefresh = true;
		}
	}

	public void onCategoryChanged()
	{
		// Everything tied to the old category is cleared before the reload: item views, the topic
		// fragment, the name and purchase views, and the selection.
		mPackages.removeAllViews();
		// Clear the topic selection
		TopicSelectionFragment mTopicFragment = ((TopicSelectionFragment)getTargetFragment());
		if (mTopicFragment != null)
			mTopicFragment.setPackage(null, null);
		// Clear package name display
		TextView mPackageName = (TextView)getActivity().findViewById(R.id.package_name);
		if (null != mPackageName)
			mPackageName.setText(null);
		// Clear package purchase link
		TextView mPackagePurchase = (TextView)getActivity().findViewById(R.id.purchase);
		if (null != mPackagePurchase)
		{
			mPackagePurchase.setVisibility(View.INVISIBLE);
		}

		// The selection index must be reset here. Otherwise the automatic click on item 0 after
		// the load could match a stale index of 0 and open the info dialog instead of selecting
		// the item.
		mLastSelectedPosition = -1;
		getLoaderManager().restartLoader(LOADER_ENTRIES, Bundle.EMPTY, this);
		mNeedRefresh = false;
	}

	@Override
	public void onClick(View v)
	{
		// indexOfChild gives the clicked view's position among mPackages' children, and that
		// position equals its cursor row.
		int selectedPosition = mPackages.indexOfChild(v);
		if (mCursor.moveToPosition(selectedPosition))
		{
			// For example, the first click on item 2 sets mLastSelectedPosition to 2 and loads its
			// topics. Clicking item 2 again then opens the info dialog.
			if (mLastSelectedPosition == selectedPosition)
			{
				// Show package information dialog
				FragmentTransaction ft = getFragmentManager().beginTransaction();
				// Any dialog already tagged "dialog" is removed in the same transaction, so the
				// new dialog replaces it.
				Fragment prev = getFragmentManager().findFragmentByTag("dialog");
				if (prev != null)
				{
					ft.remove(prev);
				}

				// This back-stack entry is what lets PackageInfoDialogFragment close itself with
				// popBackStack.
				ft.addToBackStack(null);

				String name = mCursor.getString(mCursor.getColumnIndex("Name"));
				String duration = mCursor.getString(mCursor.getColumnIndex("Duration"));
				String topicNum = mCursor.getString(mCursor.getColumnIndex("TopicNum"));
				String startDate = mCursor.getString(mCursor.getColumnIndex("StartDate"));

				PackageInfoDialogFragment
						.newInstance(name, topicNum, startDate, duration)
						.show(ft, "dialog");
			}
			else
			{
				// Show topics in this package
				TopicSelectionFragment mTopicFragment = ((TopicSelectionFragment)getTargetFragment());
				if (mTopicFragment != null)
					mTopicFragment.setPackage(mCursor.getString(mCursor.getColumnIndex("Id")),
							mCursor.getString(mCursor.getColumnIndex("Duration")));
				// Show the package name
				String name = mCursor.getString(mCursor.getColumnIndex("Name"));
				String price = mCursor.getString(mCursor.getColumnIndex("Price"));

				TextView mPackageName = (TextView)getActivity().findViewById(R.id.package_name);
				if (null != mPackageName)
					mPackageName.setText(name);
				// Set package purchase link enable or disable
				TextView mPackagePurchase = (TextView)getActivity().findViewById(R.id.purchase);
				if (null != mPackagePurchase)
				{
					if ("false".equals(mCursor.getString(mCursor.getColumnIndex("IsOwned"))))
					{
						mPackagePurchase.setVisibility(View.VISIBLE);
					}
					else
					{
						mPackagePurchase.setVisibility(View.INVISIBLE);
					}
				}

				// The highlight is cleared on the previously selected view before the new one is
				// marked; the guard skips this when nothing was selected.
				if (mLastSelectedPosition > -1)
				{
					mPackages.getChildAt(mLastSelectedPosition).setSelected(false);
				}

				v.setSelected(true);
				mLastSelectedPosition = selectedPosition;
			}
		}
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{

		// This is called when a new Loader needs to be created. Since we only
		// have
		// one Loader, we don't care about the ID. First, we make a Uri for the
		// table we want to query.
		Uri.Builder builder = AllatraContract.AUTHORITY_URI.buildUpon();
		builder.appendPath("categorys");
		builder.appendPath(mCategoryId);
		String uid = Utils.getUserId(getActivity());
		if (!TextUtils.isEmpty(uid))
			builder.appendQueryParameter("UserId", uid);
		builder.appendPath("packages");

		// This builds the same URI shape as the package list, for example
		// .../categorys/5/packages?UserId=42, and adds UserId only when it is non-empty.
		mProgressBar.setVisibility(View.VISIBLE);

		return new CursorLoader(getActivity(), builder.build(), PROJECTION, null, null, null);
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// We have a new Cursor, so we replace the old one.
		mPackages.removeAllViews();
		// The loader manages the cursor's lifetime, which is why onLoaderReset only drops this
		// reference.
		mCursor = data;

		if (data.moveToFirst())
		{
			LayoutInflater inflater = getActivity().getLayoutInflater();

			do
			{
				View view = inflater.inflate(R.layout.package_item, mPackages, false);

				ImageView photo = (ImageView)view.findViewById(R.id.photo);
				mImageLoader.bind(photo, mLocation + data.getString(data.getColumnIndex("Photo")), this);

				TextView name = (TextView)view.findViewById(R.id.name);
				name.setText(data.getString(data.getColumnIndex("Name")));

				view.setOnClickListener(this);
				mPackages.addView(view);
			}
			while (data.moveToNext());

			// Clicking the first item makes a package selected straight after each load that
			// returns rows. An empty result leaves nothing selected.
			mPackages.getChildAt(0).performClick();
		}

		Throwable error = (Throwable)data.getExtras().get("com.google.feeds.cursor.extra.ERROR");
		Utils.showError(getActivity(), error);

		mProgressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		mCursor = null;
	}

	public Cursor getCursor()
	{
		return mCursor;
	}

	public String getPackageName()
	{
		// The value comes from the cursor's current row, which onClick and the observer move to
		// the selected item. It is null when no cursor is loaded.
		return (mCursor == null) ? null : mCursor.getString(mCursor.getColumnIndex("Name"));
	}

	public String getPackageId()
	{
		return (mCursor == null) ? null : mCursor.getString(mCursor.getColumnIndex("Id"));
	}

	@Override
	public void onImageLoaded(ImageView imageView, String url)
	{
	}

	@Override
	public void onImageError(ImageView imageView, String url, Throwable error)
	{
	}
}
