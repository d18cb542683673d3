/*
 * Lists the topics of one package from the content provider and sends each tap either to the topic
 * screen or to the purchase flow. setPackage supplies the package id, which onResume uses when it
 * restarts the single loader, so setPackage needs to run before the fragment resumes.
 * onLoadFinished swaps the cursor into TopicListAdapter, reports any error from the cursor's
 * extras and hides the host activity's progress bar. A topic opens in TopicActivity when its
 * IsOwned or IsFree column is "true"; otherwise the host TopicListActivity's onPurchase handles
 * the tap.
 */
package com.allatra.fragment;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.allatra.R;
import com.allatra.TopicActivity;
import com.allatra.TopicListActivity;
import com.allatra.helper.Utils;
import com.allatra.provider.AllatraContract;
import com.allatra.widget.TopicListAdapter;

public class TopicListFragment extends ListFragment
	implements LoaderManager.LoaderCallbacks<Cursor>
{

	private static final int LOADER_ENTRIES = 1;

	private TopicListAdapter mAdapter;
	private ProgressBar mProgressBar;
	private String mPackageId;

	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		mProgressBar = (ProgressBar)getActivity().findViewById(R.id.progressbar);
		mAdapter = new TopicListAdapter(getActivity());

		setListAdapter(mAdapter);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Because the loader is restarted on each resume, the topic list is queried again every
		// time the fragment returns to the foreground.
		getLoaderManager().restartLoader(LOADER_ENTRIES, Bundle.EMPTY, this);
	}

	@Override
	public void onListItemClick(ListView l, View v, int position, long id)
	{
		Cursor cursor = mAdapter.getCursor();
		if (!cursor.moveToPosition(position))
			return;
		// Owned or free topics open directly
		if ("true".equals(cursor.getString(cursor.getColumnIndex("IsOwned")))
				|| "true".equals(cursor.getString(cursor.getColumnIndex("IsFree"))))
		{
			Intent intent = new Intent(getActivity(), TopicActivity.class);
			intent.putExtra("Id", cursor.getString(cursor.getColumnIndex("Id")));
			intent.putExtra("Photo", cursor.getString(cursor.getColumnIndex("Photo")));
			intent.putExtra("Name", cursor.getString(cursor.getColumnIndex("Name")));
			intent.putExtra("PassedLessonNum", cursor.getString(cursor.getColumnIndex("PassedLessonNum")));
			intent.putExtra("TotalLessonNum", cursor.getString(cursor.getColumnIndex("TotalLessonNum")));
			// The cast expects the host activity to be TopicListActivity; any other host throws
			// ClassCastException here.
			intent.putExtra("PackageName", ((TopicListActivity)getActivity()).getPkgName());
			startActivity(intent);
		}
		else
		{
			// Bring up the purchase process
			((TopicListActivity)getActivity()).onPurchase(v);
		}
	}

	public void setPackage(String id)
	{
		// A null id is ignored, so the previously set package id stays in use.
		if (id != null)
			mPackageId = id;
	}

	private Uri getContentUri()
	{
		Uri.Builder builder = AllatraContract.AUTHORITY_URI.buildUpon();
		builder.appendPath("packages");
		builder.appendPath(mPackageId);
		builder.appendPath("topics");
		// Package "7" gives .../packages/7/topics?UserId=<id>. Unlike the package queries, UserId
		// is appended here without an emptiness check.
		builder.appendQueryParameter("UserId", Utils.getUserId(getActivity()));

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
		return TopicListAdapter.createLoader(getActivity(), getContentUri());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data)
	{
		// We have a new Cursor, so we replace the old one.
		mAdapter.swapCursor(data);
		Throwable error = (Throwable)data.getExtras().get("com.google.feeds.cursor.extra.ERROR");
		Utils.showError(getActivity(), error);
		mProgressBar.setVisibility(View.INVISIBLE);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader)
	{
		mAdapter.swapCursor(null);
	}
}
