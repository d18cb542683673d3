/*
 * Lists the packages of one category in a list view, loading them from the app's content provider
 * through a single cursor loader. setCategory stores the category id and either restarts the
 * loader at once, when the fragment is resumed and attached, or sets a flag that onResume checks
 * so the reload happens later. Each load shows the host activity's progress bar until
 * onLoadFinished swaps the new cursor into the adapter, reports any error carried in the cursor's
 * extras and hides the bar again. Tapping a row opens the topic list screen with that row's
 * package columns and the current category id.
 */
package com.allatra.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.allatra.R;
import com.allatra.TopicListActivity;
import com.allatra.helper.Utils;
import com.allatra.provider.AllatraContract;
import com.allatra.widget.PackageListAdapter;

public class PackageListFragment extends ListFragment
	implements LoaderManager.LoaderCallbacks<Cursor>
{

	private static final int LOADER_ENTRIES = 1;

	private PackageListAdapter mAdapter;
	private String mCategoryId;
	private ProgressBar mProgressBar;
	/**
	 * Set when setCategory runs while the fragment is not resumed, so that the reload is deferred
	 * to onResume instead of being lost.
	 */
	private boolean mNeedRefresh = false;

	public void setCategory(String id)
	{
		Log.d("Allatra", "PackageListFragment::setCategory()");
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
		// restartLoader discards any earlier load and calls onCreateLoader again, so the query URI
		// picks up the new mCategoryId.
		getLoaderManager().restartLoader(LOADER_ENTRIES, Bundle.EMPTY, this);
		mNeedRefresh = false;
	}

	@Override
	public void onResume()
	{
		super.onResume();
		Log.d("Allatra", "PackageListFragment::onResume()");

		if (mNeedRefresh && isAdded())
		{
			onCategoryChanged();
		}
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		super.onListItemClick(l, v, position, id);

		Cursor cursor = mAdapter.getCursor();
		// moveToPosition returns false for a position outside the cursor's rows, and in that case
		// no screen is started.
		if (cursor.moveToPosition(position))
		{
			Intent intent = new Intent(getActivity(), TopicListActivity.class);
			intent.putExtra("Id", cursor.getString(cursor.getColumnIndex("Id")));
			intent.putExtra("Name", cursor.getString(cursor.getColumnIndex("Name")));
			intent.putExtra("Price", cursor.getString(cursor.getColumnIndex("Price")));
			intent.putExtra("IsOwned", cursor.getString(cursor.getColumnIndex("IsOwned")));
			intent.putExtra("Duration", cursor.getString(cursor.getColumnIndex("Duration")));
			intent.putExtra("Photo", cursor.getString(cursor.getColumnIndex("Photo")));
			intent.putExtra("CategoryID", mCategoryId);
			startActivity(intent);
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);
		Log.d("Allatra", "PackageListFragment::onActivityCreated()");

		// The progress bar is looked up in the host activity's layout, not in this fragment's own
		// view.
		mProgressBar = (ProgressBar)getActivity().findViewById(R.id.progressbar);
		mAdapter = new PackageListAdapter(getActivity());

		setListAdapter(mAdapter);
	}

	private Uri getContentUri()
	{
		Uri.Builder builder = AllatraContract.AUTHORITY_URI.buildUpon();
		// Uri.Builder keeps the query apart from the path, so category "5" and user "42" give
		// .../categorys/5/packages?UserId=42. UserId is left out when the stored user id is null
		// or empty.
		builder.appendPath("categorys");
		builder.appendPath(mCategoryId);
		String uid = Utils.getUserId(getActivity());
		if (!TextUtils.isEmpty(uid))
			builder.appendQueryParameter("UserId", uid);
		builder.appendPath("packages");

		return builder.build();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args)
	{
		// This is called when a new Loader needs to be created. Since we only
		// have
		// one Loader, we don't care about the ID. First, we make a Uri for the
		// table we want to query.
		mProgressBar.setVisibility(View.VISIBLE);
		return PackageListAdapter.createLoader(getActivity(), getContentUri());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// We have a new Cursor, so we replace the old one.
		mAdapter.swapCursor(data);

		// A null cursor gives a null error. Otherwise any error is taken from the cursor's extras
		// under this key.
		Throwable error = data == null ? null
			: (Throwable)data.getExtras().get("com.google.feeds.cursor.extra.ERROR");
		Utils.showError(getActivity(), error);

		mProgressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		mAdapter.swapCursor(null);
	}
}
