/*
 * Loads the user's report page into a WebView through a signed URL. onActivityCreated builds the
 * URL from the base URI, the user id, the current time and an auth value computed from those
 * three, then loads it.
 */
package com.allatra.fragment;

import android.net.Uri;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.allatra.R;
import com.allatra.helper.Utils;
import com.allatra.service.Helper;
import com.allatra.service.Settings;

public class UserReportFragment extends Fragment {
	/**
	 * The layout's root view is the WebView itself, which is why onCreateView casts the inflated
	 * view directly.
	 */
	private WebView mWebview;

	private WebView getWebView() {
		return mWebview;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mWebview = (WebView)inflater.inflate(R.layout.webview, container, false);
		return mWebview;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		String SPID = Settings.getSPID(getActivity());
		String uid = Utils.getUserId(getActivity());
		// The same timestamp feeds both the auth value and the query parameter, so both must come
		// from this one variable.
		String timestamp = String.valueOf(System.currentTimeMillis());
		String auth = Helper.getAuth(timestamp, SPID, uid);

		// Example: {base}/showUserReport?UserId={uid}&Timestamp={millis}&Auth={key}&SPID={SPID}.
		Uri.Builder builder = Settings.getBaseUri(getActivity()).buildUpon();
		builder.appendPath("showUserReport");
		builder.appendQueryParameter("UserId", uid);
		builder.appendQueryParameter("Timestamp", timestamp);
		builder.appendQueryParameter("Auth", auth);
		builder.appendQueryParameter("SPID", SPID);
		String url = builder.toString();
		Log.v("Allatra", url);
		getWebView().loadUrl(url);
	}
}
