/*
 * Shows a dialog with a package's name, topic count, start date and duration, all passed as
 * strings through the fragment's argument bundle. newInstance packs the four values under fixed
 * keys, onCreate reads them back into fields, and onCreateView copies each field into its text
 * view. Tapping the ok view closes the dialog by popping the back stack.
 */
package com.allatra.fragment;

import android.os.Bundle;
import androidx.fragment.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.allatra.R;

public class PackageInfoDialogFragment extends DialogFragment
	implements View.OnClickListener
{

	String mPackageName;
	String mTopicNum;
	String mStartDate;
	String mDuration;

	/**
	 * The values travel in the arguments bundle rather than in constructor fields, so they are
	 * still there when the framework recreates the fragment. The keys written here must match the
	 * ones read in onCreate.
	 */
	public static PackageInfoDialogFragment newInstance(String name, String topicNum, String startDate,
			String duration)
	{
		PackageInfoDialogFragment pi = new PackageInfoDialogFragment();

		Bundle args = new Bundle();
		args.putString("Name", name);
		args.putString("TopicNum", topicNum);
		args.putString("Duration", duration);
		args.putString("StartDate", startDate);
		pi.setArguments(args);
		return pi;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Reads back the four keys written by newInstance; a missing key yields a null string,
		// which the text views then show as empty.
		Bundle args = getArguments();
		mPackageName = args.getString("Name");
		mTopicNum = args.getString("TopicNum");
		mStartDate = args.getString("StartDate");
		mDuration = args.getString("Duration");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{

		View v = inflater.inflate(R.layout.package_info_dialog, container, false);

		TextView packageLabel = (TextView)v.findViewById(R.id.package_label);
		packageLabel.setText(mPackageName);

		TextView topicNumView = (TextView)v.findViewById(R.id.topic_num);
		topicNumView.setText(mTopicNum);

		TextView startDateView = (TextView)v.findViewById(R.id.start_date);
		startDateView.setText(mStartDate);

		TextView durationView = (TextView)v.findViewById(R.id.duration);
		durationView.setText(mDuration);

		TextView daysLeft = (TextView)v.findViewById(R.id.days_left);

		TextView okButton = (TextView)v.findViewById(R.id.ok);
		okButton.setOnClickListener(this);

		return v;
	}

	@Override
	public void onClick(View v)
	{
		// Closing works through the back-stack entry that PackageSelectionFragment adds when it
		// shows this dialog; popping that entry removes the dialog.
		getFragmentManager().popBackStack();
	}
}
