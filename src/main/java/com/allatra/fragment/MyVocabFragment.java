/*
 * Shows the user's saved words in a grid and opens FlashcardActivity on the tapped word. The grid
 * is backed by a loader on the user-vocabulary URI for the current user and target language. A
 * ContentObserver on the UserVocabs URI restarts that loader whenever the data changes, until
 * onDestroy unregisters it.
 */
package com.allatra.fragment;

import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.allatra.FlashcardActivity;
import com.allatra.R;
import com.allatra.helper.Utils;
import com.allatra.provider.AllatraContract;
import com.allatra.widget.UserVocabListAdapter;

public class MyVocabFragment extends Fragment implements
		AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {

	private static final  int LOADER_ENTRIES = 1;
	
	private String mUserId;
	
	private String mLanguage;

	private UserVocabListAdapter mAdapter; 
	private GridView mGrid;
	
	private ContentObserver mObserver;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.my_vocab, container, false);
		mGrid = (GridView) v.findViewById(R.id.vocab_selection);
		mGrid.setOnItemClickListener(this);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		mUserId = Utils.getUserId(getActivity());
		mLanguage = Utils.getTargetLanguage(getActivity());
		mAdapter = new UserVocabListAdapter(getActivity());
		mGrid.setAdapter(mAdapter);
		
		mObserver = new ContentObserver(new Handler()) {
			@Override
			public void onChange(boolean selfChange) {
				getLoaderManager().restartLoader(LOADER_ENTRIES, Bundle.EMPTY, MyVocabFragment.this);
			}
		};
		// notifyForDescendants is true, so a change to any URI under UserVocabs.CONTENT_URI also
		// triggers a reload, not only a change to that exact URI.
		getActivity().getContentResolver().registerContentObserver(AllatraContract.UserVocabs.CONTENT_URI, true, mObserver);
		getLoaderManager().initLoader(LOADER_ENTRIES, Bundle.EMPTY, this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The extras use the keys FlashcardFragment reads from its arguments: IsOwned true selects
		// the user-vocabulary loader, and position passes the grid index on as the starting card
		// index.
		Intent intent = new Intent(getActivity(), FlashcardActivity.class);
		intent.setAction("vocab_details");
		intent.putExtra("LessonLanguage", mLanguage);
		intent.putExtra("position", position);
		intent.putExtra("IsOwned", true);
		startActivity(intent);
	}

    private Uri getContentUri() {
    	return AllatraContract.getUserVocabsUri(mUserId, mLanguage);
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		return UserVocabListAdapter.createLoader(getActivity(), getContentUri());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
		
		// Hide progress
        ((FlashcardActivity)getActivity()).showProgress(false);
        
        // A null cursor is only logged; otherwise any load error carried in its extras is shown.
        if (data == null) {
        	Log.d("Allatra", "MyVocabFragment::onLoadFinished data is null");
        } else {
        	Utils.showError(getActivity(), (Throwable)data.getExtras().get("com.google.feeds.cursor.extra.ERROR"));
        }
	}

	@Override
	public void onLoaderReset(Loader<Cursor> loader) {
		mAdapter.swapCursor(null);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
    }
}
