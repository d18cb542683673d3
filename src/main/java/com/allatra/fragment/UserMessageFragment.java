/*
 * Lists the current user's messages through a loader and shows their count in a header.
 * onActivityCreated sets up the adapter, registers a content observer on the messages URI and
 * starts the loader. Any change under that URI restarts the loader, and each cursor swap notifies
 * MessageObserver, which refreshes the count. onDestroyView unregisters the content observer.
 */
package com.allatra.fragment;

import android.database.ContentObserver;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.ListFragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allatra.R;
import com.allatra.helper.Utils;
import com.allatra.provider.AllatraContract;
import com.allatra.widget.UserMessageListAdapter;

public class UserMessageFragment extends ListFragment implements LoaderManager.LoaderCallbacks<Cursor> {
    private final static int LOADER_ENTRIES = 1;
	
	private String uid;
	private TextView total;
	private UserMessageListAdapter adapter;
	
	private ContentObserver observer;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.user_messages_list, container, false);
		total = (TextView)v.findViewById(R.id.total);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		adapter = new UserMessageListAdapter(getActivity());
		// uid must be set before initLoader, because getContentUri builds the path from it.
		uid = Utils.getUserId(getActivity());
		adapter.registerDataSetObserver(new MessageObserver());
		setListAdapter(adapter);
		
		// The handler uses the main looper, so the loader restart runs on the UI thread.
		observer = new ContentObserver(new Handler(getActivity().getMainLooper())) {
			public void onChange(boolean selfChange) {
				getLoaderManager().restartLoader(LOADER_ENTRIES, Bundle.EMPTY, UserMessageFragment.this);
			}
		};
		getActivity().getContentResolver().registerContentObserver(AllatraContract.Messages.CONTENT_URI, true, observer);
		
		getLoaderManager().initLoader(LOADER_ENTRIES, Bundle.EMPTY, this);
	}

	@Override
	public void onDestroyView() {
		if (observer != null) {
			getActivity().getContentResolver().unregisterContentObserver(observer);
			// Clearing the field makes a second onDestroyView skip the unregister call.
			observer = null;
		}
		super.onDestroyView();
	}
	
	private Uri getContentUri() {
		Uri.Builder builder = AllatraContract.AUTHORITY_URI.buildUpon();
		builder.appendPath("users");
		builder.appendPath(uid);
		builder.appendPath("messages");
		// Example: uid "42" gives {authority}/users/42/messages.
		return builder.build();
	}

	@Override
	public Loader<Cursor> onCreateLoader(int loaderId, Bundle args) {
		return UserMessageListAdapter.createLoader(getActivity(), getContentUri());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor cursor) {
		adapter.swapCursor(cursor);
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		adapter.swapCursor(null);
	}

	/**
	 * Runs when the adapter's data set changes, for example after swapCursor, so the total text
	 * follows the row count.
	 */
	private class MessageObserver extends DataSetObserver {
        @Override
        public void onChanged() {
            super.onChanged();
            total.setText(String.valueOf(adapter.getCount()));
        }
    }
}
