/*
 * Shows a topic's vocabulary in a grid backed by a cursor loader whose URI is built from the topic
 * id and the user id. A content observer on the vocab URI restarts the loader whenever that data
 * changes. Tapping an item opens FlashcardActivity at that item's position. onActivityCreated must
 * set mTopicId before initLoader, since getContentUri reads it when the loader is created.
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
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import com.allatra.FlashcardActivity;
import com.allatra.R;
import com.allatra.helper.Utils;
import com.allatra.provider.AllatraContract;
import com.allatra.widget.TopicVocabListAdapter;

public class ViewVocabFragment extends Fragment implements AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
    
    private static final int LOADER_ENTRIES = 1;
    
    private GridView mVocabs;
    private String mLanguage, mTopicId;
    private TopicVocabListAdapter mAdapter;
    private ContentObserver mObserver;
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.view_topic_vocab, container, false);
		mVocabs = (GridView) v.findViewById(R.id.topic_vocabs);
		return v;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
	    super.onActivityCreated(savedInstanceState);
	    mLanguage = Utils.getTargetLanguage(getActivity());
	    mAdapter = new TopicVocabListAdapter(getActivity());
	    mVocabs.setAdapter(mAdapter);
	    mVocabs.setOnItemClickListener(this);
	    // The topic id comes from the host activity's intent and feeds both the query URI and the
	    // flashcard intent.
	    mTopicId = getActivity().getIntent().getStringExtra("Id");
	    // Observe provider data change
	    mObserver = new ContentObserver(new Handler()) {
	        @Override
	        public void onChange(boolean selfChange) {
	            // Restarting rather than reusing the loader runs a fresh query with the same URI.
	            getLoaderManager().restartLoader(LOADER_ENTRIES, Bundle.EMPTY, ViewVocabFragment.this);
	        };
	    };
	    // Passing true also reports changes to URIs under the vocab URI; the observer is
	    // unregistered in onDestroy.
	    getActivity().getContentResolver().registerContentObserver(AllatraContract.Vocabs.CONTENT_URI, true, mObserver);
	    getLoaderManager().initLoader(LOADER_ENTRIES, Bundle.EMPTY, this);
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent;
        
        intent = new Intent(getActivity(), FlashcardActivity.class);
        intent.setAction("vocab_details");
        intent.putExtra("LessonLanguage", mLanguage);
        // The position is the grid index, so it only matches the flashcard screen if that screen
        // lists the topic's vocab in the same order.
        intent.putExtra("position", position);
        intent.putExtra("TopicId", mTopicId);
        
        startActivity(intent);
    }
    
    private Uri getContentUri() {
        Uri.Builder builder;
        
        builder = AllatraContract.getTopicVocabsUri(mTopicId).buildUpon();

        // The user id is added as a query parameter, so results are scoped to the current user.
        builder.appendQueryParameter("UserId", Utils.getUserId(getActivity()));
        
        return builder.build();
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
        return TopicVocabListAdapter.createLoader(getActivity(), getContentUri());
    }

    @Override
    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
        mAdapter.swapCursor(data);
        
        FlashcardActivity activity = (FlashcardActivity) getActivity();
        // The host must be FlashcardActivity; any other activity makes this cast throw.
        activity.showProgress(false);
        
        // An error carried in the cursor extras under this key is passed to Utils.showError after
        // the grid is updated.
        Utils.showError(getActivity(), (Throwable) data.getExtras().get("com.google.feeds.cursor.extra.ERROR"));
    }

    @Override
    public void onLoaderReset(Loader<Cursor> loader) {
        // Drops the adapter's cursor so the grid stops using data the loader is releasing.
        mAdapter.swapCursor(null);
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        getActivity().getContentResolver().unregisterContentObserver(mObserver);
    }
}
