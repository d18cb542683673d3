/*
 * Shows a bundled HTML login page in a WebView with the top bar hidden, and lets the page's script
 * call into the app through an object registered as "hostBridge". That call sends the username and
 * password to the login.jsp command through NetworkTask, and the reply goes to LoginBase's shared
 * handling, which stores the user and finishes on success. Each resume also starts
 * GetServerInfoTask to refresh server settings in preferences.
 */
package com.allatra;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.allatra.helper.Utils;
import com.allatra.service.NetworkTask;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginStarhubActivity extends LoginBase
{
	private WebView mWebView;
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.webview1);
		
		ViewGroup layout = (ViewGroup)findViewById(R.id.topBar);
		layout.setVisibility(View.GONE);
		mWebView = (WebView) findViewById(R.id.webview);
      
        // The page reaches this object only with JavaScript enabled, and only methods marked
        // @JavascriptInterface are exposed to it.
        JavaScriptInterface JSInterface = new JavaScriptInterface();
        mWebView.addJavascriptInterface(JSInterface, "hostBridge");
        
        WebSettings ws = mWebView.getSettings();
        ws.setJavaScriptEnabled(true);
        ws.setPluginState(WebSettings.PluginState.ON);
        
        String url = "file:///android_asset/starhub_login/login.html";
        mWebView.loadUrl(url);
	}
	
	public class JavaScriptInterface {
		/**
		 * Page script calls this on a WebView background thread, not the main thread.
		 */
		@JavascriptInterface
		public void StarhubLogin(String username, String pass)
		{
			Log.v("Allatra", "Starhub Login");
			doStarhubLogin(username, pass);
		}
	}
	
	public void onResume()
	{
		super.onResume();
		Log.i("Allatra", "LoginStarhubActivity.OnResume()");
		new GetServerInfoTask(this).execute();
	}
	
	private void doStarhubLogin(final String username, final String password) {
		Utils.NetworkResultListener l = new Utils.NetworkResultListener() {

			public void onProgressChanged(int progress)
			{
			}

			// A reply that is not valid JSON takes the same path as no reply, so the user sees the
			// generic server error instead of a crash.
			public void onDataLoaded(Context context, String result)
			{
				try {
					JSONObject json = new JSONObject(result);
					processLoginOrRegistrationResult(LoginStarhubActivity.this, username, password, json, true);
				}catch(JSONException ex) {
					ex.printStackTrace();
					processLoginOrRegistrationResult(LoginStarhubActivity.this, username, password, null, true);
				}
			}

			// Every network error takes the null-result path; errCode and param are not looked at.
			public void onError(int errCode, long param)
			{
				processLoginOrRegistrationResult(LoginStarhubActivity.this, username, password, null, true);
			}
		};
		
		// These entries become the parameters of the login.jsp command URL.
		Bundle args = new Bundle();
		args.putString("username", username);
		args.putString("password", password);
		
		String url = NetworkTask.buildCommandUrl(this, "login.jsp", args, 2);
		NetworkTask mTask = new NetworkTask(this, url, 4, getString(R.string.title_progress), getString(R.string.dialog_login), l, 0, null);
		mTask.execute();
	}
}
