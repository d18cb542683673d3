/*
 * Runs one HTTP request off the UI thread and hands its outcome to a Utils.NetworkResultListener
 * on the UI thread. The constructor turns the flag bits into booleans that steer each phase.
 * onPreExecute may show a progress dialog. doInBackground picks a cached-file load, a GET or a
 * POST, and gathers the outcome through an inner listener into mResult and mErrorCode.
 * onPostExecute reports that outcome, or on a null result offers a retry dialog that starts a
 * fresh task with the same arguments. buildCommandUrl is a separate static helper that builds
 * request URLs from the Settings host.
 */
package com.allatra.service;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.allatra.commons.utils.network.FileFromUrlTask;
import com.allatra.helper.Utils;

public class NetworkTask extends AsyncTask<Void, Void, String> {
	// flags which alter behavior of task
	public static final int NO_FLAGS = 0;
	/**
	 * Each flag is its own bit, so callers combine them with |; for example FLAG_DISPLAY_PROGRESS
	 * | FLAG_DISPLAY_PROGRESS_BAR is 0x24 and gives a dialog with a horizontal bar.
	 */
	public static final int FLAG_SEND_USER_INFO = 0x1;
	/**
	 * FLAG_SEND_USER_INFO and FLAG_USE_STARHUB_API are read only by buildCommandUrl; the
	 * constructor does not decode them.
	 */
	public static final int FLAG_USE_STARHUB_API = 0x2;
	public static final int FLAG_DISPLAY_PROGRESS = 0x4;
	public static final int FLAG_GET_CACHED_FILE = 0x8;
	public static final int FLAG_MAKE_FILE_VISIBLE = 0x10;
	public static final int FLAG_DISPLAY_PROGRESS_BAR = 0x20;
	public static final int FLAG_SUPPRESS_RETRY_DIALOG = 0x80;
	public static final int FLAG_REFRESH_CACHED = 0x100;
	public static final int FLAG_POST_DATA = 0x200;

	private final Context mContext;
	private final Utils.NetworkResultListener mResultListener;
	private final String mUrl;
	private final int mFlags;

	/**
	 * Written by the inner listener during doInBackground and returned from it; null means
	 * failure, and mErrorCode then holds the status from the last onError.
	 */
	private String mResult;
	private String mPostData;
	private int mErrorCode;

	// progress dialog
	private ProgressDialog mProgressDlg;
	private final String mProgressTitle;
	private final String mProgressText;
	/**
	 * Expected download size in bytes, used only to size the progress bar in kilobytes.
	 */
	private final int mFileSize;

	private final boolean mDisplayProgress;
	private final boolean mGetCachedFile;
	private final boolean mMakeFileVisible;
	private final boolean mShowProgressBar;
	private final boolean mSuppressRetryDialog;
	private final boolean mRefreshCached;
	private final boolean mIsPostCommand;


	/**
	 * Created in the constructor, so it posts to the looper of the thread that builds the task;
	 * progress updates from the background thread go through it, which lets them touch the dialog.
	 */
	protected Handler mHandler;


	public NetworkTask(Context context, String url, int flags, String progressTitle, String progressText, Utils.NetworkResultListener resultListener, int fileSize, String postData) {
		mContext = context;
		mUrl = url;
		mFlags = flags;
		mProgressTitle = progressTitle;
		mProgressText = progressText;
		mResultListener = resultListener;
		mFileSize = fileSize;

		// decode flags which should affect the behavior of this task
		mDisplayProgress = (mFlags & FLAG_DISPLAY_PROGRESS) > 0;
		// Testing with > 0 works because every flag value is positive and far below the sign bit.
		mGetCachedFile = (mFlags & FLAG_GET_CACHED_FILE) > 0;
		mMakeFileVisible = (mFlags & FLAG_MAKE_FILE_VISIBLE) > 0;
		mShowProgressBar = (mFlags & FLAG_DISPLAY_PROGRESS_BAR) > 0;
		mSuppressRetryDialog = (mFlags & FLAG_SUPPRESS_RETRY_DIALOG) > 0;
		mRefreshCached = (mFlags & FLAG_REFRESH_CACHED) > 0;
		mIsPostCommand = (mFlags & FLAG_POST_DATA) > 0;


		mPostData = postData;

		mHandler = new Handler();
	}

	// Generates auth key and adds user info and spid parameters to URL if requested
	public static String buildCommandUrl(Context context, String path, Bundle args, int flags) {
		Uri.Builder uriBuilder;
		// The root is chosen first, then the path and the caller's arguments are appended, then
		// optional user info, and SPID always comes last; with args {Lang: "en"} and user info
		// requested the URL is <root>/<path>?Lang=en&UserId=..&Timestamp=..&Auth=..&SPID=..
		if ((flags & FLAG_USE_STARHUB_API) > 0) uriBuilder = Settings.getStarhubUri(context).buildUpon(); // build starhub uri
		else uriBuilder = Settings.getBaseUri(context).buildUpon(); // build base uri

		uriBuilder.appendPath(path);
		if (args != null) {
			for (String key : args.keySet()) {
				uriBuilder.appendQueryParameter(key, args.getString(key));
			}
		}

		String spid = Settings.getSPID(context);

		// Add user info to the URL if requested
		if ((flags & FLAG_SEND_USER_INFO) > 0) {
			String userId = Utils.getUserId(context);
			// With no stored user id the three user parameters are left out without notice, even
			// though FLAG_SEND_USER_INFO was set.
			if (userId != null) {
				// The same timestamp string is both sent and passed to Helper.getAuth along with
				// SPID and the user id, so the auth value matches the parameters sent with it.
				String timestamp = String.valueOf(System.currentTimeMillis());
				String auth = Helper.getAuth(timestamp, spid, userId);
				uriBuilder.appendQueryParameter("UserId", userId);
				uriBuilder.appendQueryParameter("Timestamp", timestamp);
				uriBuilder.appendQueryParameter("Auth", auth);
			}
		}
		uriBuilder.appendQueryParameter("SPID", spid);
		return uriBuilder.build().toString();
	}


	@Override
	protected void onPreExecute() {
		// Cleared so that a run in which onDataLoaded is never called ends with null.
		mResult = null;
		if (mDisplayProgress) showProgressDialog();
	}

	@Override
	protected String doInBackground(Void... params) {
		Log.d("Allatra", "NetworkTask started");

		// object which will be notified by the loaders below when needed
		Utils.NetworkResultListener listener = new Utils.NetworkResultListener() {
			@Override
			public void onProgressChanged(int progress) {
				// Loader callbacks arrive off the UI thread; posting moves both the dialog update
				// and the caller's progress callback onto the handler's thread.
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						if (mProgressDlg != null && mShowProgressBar) mProgressDlg.setProgress(progress);
						if (mResultListener != null) mResultListener.onProgressChanged(progress);
					}
				});
			}

			@Override
			public void onError(int status, long delay) {
				// An error clears mResult, so a failure after partial data still ends as null and
				// leads to the retry path.
				mResult = null;
				mErrorCode = status;
			}

			@Override
			public void onDataLoaded(Context ctx, String data) {
				mResult = data;
			}
		};

		// case of loading either a single cached file or plain data
		if(!mIsPostCommand) {
			if (mGetCachedFile) {
				FileFromUrlTask
					.with(mContext, mUrl)
					.setMakeItVisible(mMakeFileVisible)
					.setRefreshCached(mRefreshCached)
					.setOnError(listener::onError)
					.setOnLoaded(listener::onDataLoaded)
					.setOnProgress(listener::onProgressChanged)
					.load();
			}
			else Utils.getDataFromURL(mContext,	mUrl, listener);
		}
		else {
			Utils.postDataToURL(mContext,	mUrl, mPostData, listener);
		}
		// Returns whatever the inner listener stored by the time the loader call returns; if no
		// callback has fired by then, the value is still null and is treated as an error.
		return mResult;
	}

	@Override
	protected void onPostExecute(final String result) {
		// dismiss progress dialog
		if (mDisplayProgress) dismissProgressDialog();


		// result is null - meaning error occurred. Offering to retry
		if (result == null && !mSuppressRetryDialog) {
			try {
				// A dialog needs a live Activity; any other context, or one that is finishing,
				// goes straight to reporting the failure.
				if ((mContext instanceof Activity) && (!((Activity)mContext).isFinishing())) {
					AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(mContext);
					String message = "Network error occured. Do you want to retry?";
					// Status 3 gets the timeout message; otherwise a disconnected device gets its
					// own message, and any other failure keeps the generic one.
					if (mErrorCode == 3) {
						message = String.format("Network error: %s. Do you want to retry?", "timeout waiting for server response");
					}
					else if (!Utils.isConnected(mContext)) {
						message = String.format("Network error: %s. Do you want to retry?", "device is not connected to internet");
					}


					dialogBuilder.setMessage(message).setCancelable(false).setPositiveButton("Retry", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) {
							// Retry does not report to mResultListener here; the new task, built
							// from the same arguments, reports when it finishes and may offer a
							// retry again.
							NetworkTask task =
								new NetworkTask(mContext, mUrl, mFlags,	mProgressTitle, mProgressText, mResultListener, mFileSize, mPostData);
							task.execute();
						}
					}).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
						// Cancel passes the null result on, so the listener receives onError with
						// the stored status.
						public void onClick(DialogInterface dialog, int id) {
							// notify the listener about the error
							reportResult(result);
						}
					});
					dialogBuilder.show();
				}
				else {
					Log.d("Allatra", "Activity has finished, cannot display AlertDialog");
					reportResult(result);
				}
			} catch (Exception e) {
				// Any exception while building or showing the dialog still ends in reportResult,
				// so the listener hears about the failure.
				Log.d("Allatra", "NetworkTask::onPostExecute exception is caught, probable reason is creating dialog window with context of app which is finished");
				e.printStackTrace();
				reportResult(result);
			}
		} else {
			// result is OK or retry is suppressed - notify listener
			reportResult(result);
		}
	}

	/**
	 * A non-null result goes to onDataLoaded, and null goes to onError with the stored status and
	 * a delay of 0; without a listener the outcome is dropped.
	 */
	protected void reportResult(String result) {
		if (mResultListener != null) {
			if (result != null)
				mResultListener.onDataLoaded(mContext, result);
			else mResultListener.onError(mErrorCode, 0);
		}
	}

	@Override
	protected void onCancelled(String result) {
		// Only the dialog is closed; a cancelled task does not report to mResultListener.
		if (mDisplayProgress) dismissProgressDialog();
	}

	private void showProgressDialog() {
		// A second call on the same task shows the existing dialog again instead of building a new
		// one.
		if (mProgressDlg != null) mProgressDlg.show();
		else {
			mProgressDlg = new ProgressDialog(mContext);
			mProgressDlg.setTitle(mProgressTitle);
			mProgressDlg.setMessage(mProgressText);


			mProgressDlg.setCancelable(false);
			if (mShowProgressBar) {
				mProgressDlg.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
				mProgressDlg.setProgress(0);
				// Max is in kilobytes by integer division: a fileSize of 2,500,000 bytes gives
				// 2441, and any size under 1024 gives 0.
				mProgressDlg.setMax(mFileSize / 1024);
			}
			mProgressDlg.show();
		}
	}

	private void dismissProgressDialog() {
		// Depends on showProgressDialog having run first, which onPreExecute does whenever
		// mDisplayProgress is true.
		mProgressDlg.cancel();
	}

}
