/*
 * Shared base for login screens: turns a server's JSON reply to a login or sign-up into stored
 * user preferences, and loads server settings from the content provider for the stored service
 * provider ID. On a reply whose "Result" is "Success", both processing methods save the username,
 * the user ID, a cleared first-use flag and the value of Utils.getAsrLevel, drop any stored
 * password and set RESULT_OK. processLoginOrRegistrationResult also shows errors and finishes on
 * success, while processSignupLogin only returns an error message for its caller to handle.
 * GetServerInfoTask shares mProgressDlg with the activity and reuses a dialog an earlier run
 * created.
 */
package com.allatra;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.AsyncTask;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.allatra.helper.Utils;
import com.allatra.provider.AllatraContract;
import com.allatra.service.Settings;

import org.json.JSONObject;

public class LoginBase extends AllatraActivity
{
	protected ProgressDialog mProgressDlg;
	
	/**
	 * Returns null on success and a localized failure message otherwise; result must be non-null,
	 * and a reply with no "Result" key counts as a failure because optString then returns an empty
	 * string.
	 */
	protected String processSignupLogin(Context context, String username, String password, JSONObject result, boolean isLogin)
	{
		String err = null;
			if ("Success".equals(result.optString("Result"))) {
				// The ID comes from "UserId" and falls back to "userId" when that key is missing
				// or empty; for example {"Result":"Success","userId":"42"} stores "42".
				String userId = result.optString("UserId");
				if(TextUtils.isEmpty(userId)) {
					userId = result.optString("userId");
				}
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(getString(R.string.username_key), username);
				// The password is not kept on the device; one that an older version stored is dropped.
				editor.remove(getString(R.string.password_key));
				editor.putString(getString(R.string.userid_key), userId);
				editor.putBoolean(getString(R.string.first_use_key), false);
				editor.putString(getString(R.string.asr_level_key), Utils.getAsrLevel(context));
				
				// commit writes synchronously, so the values are on disk before the caller acts on
				// the returned value.
				editor.commit();
				
				setResult(RESULT_OK);
			} else {
				// Login and sign-up failures get different generic messages; the reply's own error
				// text is not used on this path.
				err = (isLogin) ? getString(R.string.txt_login_failed) : getString(R.string.txt_reg_failed);
			}
		
		return err;
	}
	
	protected void processLoginOrRegistrationResult(Context context, String username, String password, JSONObject result, boolean isLogin)
	{
		// A null result, which LoginStarhubActivity passes for unparsable replies and network
		// errors, shows the generic server error and leaves the screen open.
		if (result == null) {
			Utils.showError(this, getString(R.string.txt_server_err));
		} else {
			if ("Success".equals(result.optString("Result"))) {
				String userId = result.optString("UserId");
				if(TextUtils.isEmpty(userId)) {
					userId = result.optString("userId");
				}
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(getString(R.string.username_key), username);
				// The password is not kept on the device; one that an older version stored is dropped.
				editor.remove(getString(R.string.password_key));
				editor.putString(getString(R.string.userid_key), userId);
				editor.putBoolean(getString(R.string.first_use_key), false);
				editor.putString(getString(R.string.asr_level_key), Utils.getAsrLevel(context));
				
				editor.commit();
				
				setResult(RESULT_OK);
				// The activity finishes only on success, so after any error the user stays on the
				// screen to try again.
				finish();
			} else {
				if(isLogin) {
					Utils.showError(context, getString(R.string.txt_login_failed));
				} else {
					// For sign-up the server's "ErrorDescription" is shown when present, otherwise
					// the generic sign-up failure text.
					String strtemp = result.optString("ErrorDescription", getString(R.string.txt_reg_failed));
					Utils.showError(context, strtemp);
				}
			}
		}
	}
	
	/**
	 * Queries the Servers provider off the main thread, then on the main thread copies the row
	 * whose Id matches the stored service provider ID, ignoring case, into preferences.
	 */
	protected class GetServerInfoTask extends AsyncTask<Void, Void, Cursor> {

		private Context mContext;
		/**
		 * Columns requested from the provider; ServerInfo reads columns by name, so each one it
		 * reads must appear in this list.
		 */
		private final String[] PROJECTION  = {
			"_id",
			"Id",
			"Name",
			"mediaHost",
			"isDefault",
			"apiHost", 
			"defaultUserLanguage", 
			"partner", 
			"languageList" 
		};
		
		GetServerInfoTask(Context context) {
			mContext = context;
		}
		@Override
		protected void onPreExecute()
		{
			// A dialog left from an earlier run is shown again rather than creating a second one;
			// the last argument makes a new dialog cancelable.
			if (mProgressDlg != null) {
				mProgressDlg.show();
			} else {
				mProgressDlg = ProgressDialog.show(mContext, getString(R.string.title_progress), getString(R.string.dialog_loading), true, true);
			}
		}
		
		@Override
		protected Cursor doInBackground(Void... arg0) {
			Log.d("Allatra", "GetServerInfoTask::doInBackground()");
			
			Cursor cursor = null;
			
			cursor = getContentResolver().query(AllatraContract.Servers.CONTENT_URI,
				PROJECTION, null, null, null);
			return cursor;
		}
		
		/**
		 * Built from the cursor's current row, so the cursor must already sit on the wanted row
		 * when the constructor runs.
		 */
		public class ServerInfo {
			public String id;
			public String name;
			public String mediaHost;
			public String partner;
			
			public String apiHost;
			public String defaultUserLanguage;
			public String langList;
			public String qasarHost;
			public String qasarURL;
			
			public ServerInfo(Cursor cur) {
				id = cur.getString(cur.getColumnIndex("Id"));
				name = cur.getString(
					cur.getColumnIndex("Name"));
				mediaHost = cur.getString(
					cur.getColumnIndex("mediaHost"));
				apiHost = cur.getString(
					cur.getColumnIndex("apiHost"));
				defaultUserLanguage = cur.getString(cur.getColumnIndex("defaultUserLanguage"));
				langList = cur.getString(cur.getColumnIndex("languageList"));
			}
			
			/**
			 * Uses the enclosing task's context and commits synchronously, so the settings are
			 * stored once this returns.
			 */
			public void saveToPreferences() {
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(mContext);
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(getString(R.string.location_key), this.mediaHost);
				editor.putString(getString(R.string.location_name_key), this.name);
				editor.putString(getString(R.string.location_api_host_key), this.apiHost);
				editor.putString(getString(R.string.location_default_user_language_key), this.defaultUserLanguage);
				editor.putString(getString(R.string.user_language_list), this.langList);
				editor.commit();
			}
		};
		@Override
		protected void onPostExecute(Cursor result)
		{
			Log.d("Allatra", "GetServerInfoTask::onPostExecute()");
			
			// mProgressDlg is set in onPreExecute, which runs before this, so it is non-null here.
			mProgressDlg.dismiss();
			ServerInfo mServerInfo;
			// The loop stops at the first matching row; with no match nothing is saved and earlier
			// server settings stay. For example, a stored ID of "1115" selects the row whose Id is
			// "1115".
			if (result.moveToFirst()) {
				do {
					String usr_id = Settings.getSPID(mContext);
					String loc = result.getString(result.getColumnIndex("Id"));
					if(usr_id.equalsIgnoreCase(loc)) {
						mServerInfo = new ServerInfo(result);
						if(mServerInfo != null) {
							mServerInfo.saveToPreferences();
						}
						break;
					}
				} while (result.moveToNext());
			}
			// The error extra is read from the cursor before it is closed on the next line.
			Utils.showError(mContext, (Throwable) result.getExtras().get("com.google.feeds.cursor.extra.ERROR"));
			result.close();
		}
		
	}
}
