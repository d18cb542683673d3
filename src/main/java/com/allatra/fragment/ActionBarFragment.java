/*
 * Inflates the action-bar layout and routes taps on its image buttons to one click handler, which
 * opens the settings, user report or flashcard screen. In onCreate it also opens a per-user
 * SharedPreferences store.
 */
package com.allatra.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.allatra.FlashcardActivity;
import com.allatra.R;
import com.allatra.SettingsActivity;
import com.allatra.UserReportActivity;
import com.allatra.helper.Utils;
import com.meltavex.service.sso.android.client.RenRen;

public class ActionBarFragment extends Fragment implements View.OnClickListener {

	private boolean mHasMessage;
	private SharedPreferences mPref;

	private ProgressDialog mProgressDlg;
	private RenRen renRen;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The preferences file name ends with the current user id, so each user gets a separate
		// store on the same device.
		mPref = getActivity().getSharedPreferences(
				"actionbar" + Utils.getUserId(getActivity()), Context.MODE_PRIVATE);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.action_bar, container, false);
		ImageView mInfoView = (ImageView) v.findViewById(R.id.info);
		mInfoView.setOnClickListener(this);

		ImageView mSettingView = (ImageView) v.findViewById(R.id.setting);
		mSettingView.setOnClickListener(this);

		ImageView favouriteView = (ImageView) v.findViewById(R.id.favourite);
		favouriteView.setOnClickListener(this);

		ImageView reportView = (ImageView) v.findViewById(R.id.report);
		reportView.setOnClickListener(this);

		TextView messageCountView = (TextView) v.findViewById(R.id.messageCount);
		ImageView messageView = (ImageView) v.findViewById(R.id.message);

		return v;
	}

	@Override
	public void onClick(View v) {
		// Taps on the info and message views fall into empty branches, so they do nothing here.
		if (v.getId() == R.id.info) {
		} else if (v.getId() == R.id.setting) {
			startActivity(new Intent(getActivity(), SettingsActivity.class));
		} else if (v.getId() == R.id.message) {
		} else if (v.getId() == R.id.report) {

			Intent intent = new Intent(getActivity(), UserReportActivity.class);
			// With CLEAR_TOP plus SINGLE_TOP, a UserReportActivity already in the task has the
			// activities above it cleared, and that instance receives this intent instead of a new
			// one being created.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);

		} else if (v.getId() == R.id.favourite) {

			Intent intent = new Intent(getActivity(), FlashcardActivity.class);
			// The "user_vocabs" action tags this launch for FlashcardActivity. With CLEAR_TOP
			// alone and the default launch mode, an existing instance is finished and recreated
			// rather than reused.
			intent.setAction("user_vocabs");
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);

		}
	}
}
