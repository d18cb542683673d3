/*
 * Lists the lessons of the host TopicActivity's topic and opens WIGActivity when an unlocked
 * lesson is tapped. onCreateView finds the list and the progress bar. onActivityCreated attaches
 * the adapter, registers a ContentObserver on the lessons URI that restarts the loader on change,
 * and starts the loader; onDestroy unregisters the observer. Taps by a user who is not logged in
 * are counted in shared preferences, and once that count passes ten, a login check gates further
 * lessons.
 */
package com.allatra.fragment;

import android.content.Intent;
import android.content.SharedPreferences;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ProgressBar;

import com.allatra.R;
import com.allatra.TopicActivity;
import com.allatra.WIGActivity;
import com.allatra.helper.Utils;
import com.allatra.provider.AllatraContract;
import com.allatra.service.Settings;
import com.allatra.widget.LessonListAdapter;

public class LessonSelectionFragment extends Fragment implements
		AdapterView.OnItemClickListener, LoaderManager.LoaderCallbacks<Cursor> {
	private static final int LOADER_ENTRIES = 1;

	private LessonListAdapter mAdapter;

	private AdapterView<LessonListAdapter> mList;

	private ProgressBar mProgressBar;

	private ContentObserver mObserver;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mAdapter = new LessonListAdapter(getActivity());
		mList.setAdapter(mAdapter);

		// The Handler binds the observer to the thread running onActivityCreated, so the loader
		// restart happens on that thread.
		mObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                getLoaderManager().restartLoader(LOADER_ENTRIES, Bundle.EMPTY, LessonSelectionFragment.this);
            }
        };
        // notifyForDescendants is false, so only notifications on the lessons URI itself, not on
        // URIs below it, trigger a reload.
        getActivity().getContentResolver().registerContentObserver(AllatraContract.Lessons.CONTENT_URI, false, mObserver);
		getLoaderManager().initLoader(LOADER_ENTRIES, Bundle.EMPTY, this);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.lesson_list, container, false);
		mList = (AdapterView<LessonListAdapter>) view.findViewById(R.id.list);
		mList.setOnItemClickListener(this);
		mProgressBar = (ProgressBar)view.findViewById(R.id.progressbar);
		return view;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Cursor cursor = mAdapter.getCursor();
		cursor.moveToPosition(position);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
        SharedPreferences.Editor editor = prefs.edit();
        int openLessonCount = prefs.getInt("openedLessonCount", 0);

        //request login to unlock lessons
        if(openLessonCount > 10){
            if(!Settings.checkIsLogged(getActivity(), "StartLessonMsg", true)){
                return;
            }
        }

        //increase opened count only if user not logged in yet
        String key = getString(R.string.userid_key);
        String currentUserId = prefs.getString(key, null);
        String defaultUserId = prefs.getString(getString(R.string.default_user_id_key), null);
        // Counts the tap when no user id is stored or the stored id equals the default id; the
        // count rises even if the lesson turns out to be locked below.
        if(currentUserId == null || currentUserId.equals(defaultUserId)){
        	openLessonCount++;
        	editor.putInt("openedLessonCount", openLessonCount);
        	editor.commit();
        }
		
		// Only rows whose Locked value is "0" open; any other value ends the tap with nothing
		// shown.
		if ("0".equals(cursor.getString(cursor.getColumnIndex("Locked")))) {
			String type = cursor.getString(cursor
					.getColumnIndex("Type"));
			String playURL = cursor.getString(cursor
					.getColumnIndex("PlayURL"));
			String displayType = cursor.getString(cursor
					.getColumnIndex("Display_Type"));
			String cat = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.category_key),"");
			String spid = Settings.getSPID(getActivity());

			Intent intent;
			// All three branches open WIGActivity. Only URLs without either cloudapp path get
			// spid, lang and debug appended with "&" and the FullScreen flag, so such a URL is
			// expected to already carry a query string; for example, "x?a=1" becomes
			// "x?a=1&spid=S&lang=L&debug=true".
			if (playURL.contains("/cloudapp/er")) {
				intent = new Intent(getActivity(), WIGActivity.class);
			} else if (playURL.contains("/cloudapp/wig")) {
				intent = new Intent(getActivity(), WIGActivity.class);
			} else {
				intent = new Intent(getActivity(), WIGActivity.class);
				
				String language = Utils.getUserLanguage(getActivity());
				playURL = String.format("%s&spid=%s&lang=%s&debug=true", playURL, spid, language);
				intent.putExtra("FullScreen", true);
			}
			intent.putExtra("Type", type);
			intent.putExtra("Display_Type", displayType);
			intent.putExtra("PlayURL", playURL);
			intent.putExtra("Id", cursor.getString(cursor
					.getColumnIndex("Id")));
			intent.putExtra("LessonLanguage", cursor.getString(cursor
					.getColumnIndex("LessonLanguage")));
			intent.putExtra("PassedTimes", cursor.getInt(cursor
					.getColumnIndex("PassedTimes")));
			intent.putExtra("FailedTimes", cursor.getInt(cursor
					.getColumnIndex("FailedTimes")));
			intent.putExtra("TopicId", cursor.getString(cursor
					.getColumnIndex("TopicId")));
			intent.putExtra("lessonName", cursor.getString(cursor
					.getColumnIndex("Name")));
			intent.putExtra("topicName",
					((TopicActivity) getActivity()).getTopicName());
			String categoryId = PreferenceManager.getDefaultSharedPreferences(getActivity()).getString(getString(R.string.category_key), "");
            intent.putExtra("categoryId", categoryId);
            // The index is 1-based: the first row gives 1.
            intent.putExtra("lessonIndex", position + 1);
			// Moves the shared cursor forward to read the next lesson's Id; on the last row, no
			// nextLessonId extra is set.
			if (cursor.moveToNext())
				intent.putExtra("nextLessonId", cursor.getString(cursor
						.getColumnIndex("Id")));
			startActivity(intent);
		}
	}

	/**
	 * Builds authority/topics/{topic id}/lessons with the current user id as the UserId query
	 * parameter.
	 */
	private Uri getContentUri() {
        Uri.Builder builder = AllatraContract.AUTHORITY_URI.buildUpon();
        builder.appendPath("topics");
        builder.appendPath(((TopicActivity) getActivity()).getTopicId());
        builder.appendPath("lessons");
        builder.appendQueryParameter("UserId", Utils.getUserId(getActivity()));
        return builder.build();
    }

	@Override
	public Loader<Cursor> onCreateLoader(int id, Bundle args) {
		// The progress bar shows while a load is in flight and is hidden again in onLoadFinished.
		mProgressBar.setVisibility(View.VISIBLE);
		return LessonListAdapter
				.createLoader(getActivity(), getContentUri());
	}

	@Override
	public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
		mAdapter.swapCursor(data);
		// Any load error stored in the cursor's extras under this key goes to Utils.showError
		// before the progress bar hides.
		Utils.showError(getActivity(), (Throwable)data.getExtras().get("com.google.feeds.cursor.extra.ERROR"));
		mProgressBar.setVisibility(View.INVISIBLE);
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
