/*
 * Holds build-time switches and reads app configuration from string and boolean resources and from
 * default shared preferences. The API host comes from a preference and feeds getBaseUri and
 * getStarhubUri. NetworkTask.buildCommandUrl and getCategoriesURL extend those URIs into request
 * URLs. Other helpers store a push-notification id for each provider, build intents for the
 * web-based account pages, and require a logged-in user before an action, showing a login prompt
 * otherwise.
 */
package com.allatra.service;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.allatra.StartUpActivity;
import com.allatra.WIGActivity;
import com.allatra.helper.Localization;
import com.allatra.helper.Utils;
import com.allatra.libqoocotalk.R;

public class Settings {

	public static final boolean khmerFontEnabled = false;

	public static final boolean useFixedAPIHost = false;
	/**
	 * Fallback host that getAPIHost returns when the preference is unset.
	 */
	public static final String DEFAULT_API_HOST = "http://www.learning-host.example";
	public static final boolean useEmbeddedVmCm = true;
	public static final boolean useEmbeddedGames = true;

	public static final boolean TEST_NETWORKAPI_GETFILE_RANDOM_ERROR = false;
	public static final double TEST_NETWORKAPI_GETFILE_RANDOM_ERROR_PROBABILITY = 0.5;


	/**
	 * Suffix of the preference key; the provider name is put in front of it, giving keys such as
	 * GCMPushNotificationID.
	 */
	private static final String PUSH_NOTIFICATION_ID_KEY = "PushNotificationID";


	public static String getAPIHost(Context context) {
		// Load from shared preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// The preference key is itself a string resource, so it is set by resources rather than
		// code.
		return prefs.getString(context.getString(R.string.location_api_host_key), Settings.DEFAULT_API_HOST);
	}

	/** Whether a user is logged in: a user id other than "0" is stored. */
	public static boolean checkIsLogged(Context context) {
		String userId = Utils.getUserId(context);
		return userId != null && !userId.isEmpty() && !userId.equals("0");
	}

	public static Uri getBaseUri(Context context) {
		return(Uri.parse(getAPIHost(context) + (useEmbeddedVmCm ? "/service" : "/test")));
	}

	public static Uri getStarhubUri(Context context) {
		// Same host as getBaseUri, with /service/starhub under the current switch.
		return(Uri.parse(getAPIHost(context) + (useEmbeddedVmCm ? "/service/starhub" : "/test")));
	}

	public static String getSPID(Context context) {
		if (context != null) {
			// A null context gives an empty SPID instead of failing.
			return context.getString(R.string.spid);
		}
		else return "";
	}

	public static boolean isGooglePlayApp(Context context)
	{
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		// Only the installer package com.android.vending counts; an install with no recorded
		// installer gives null and returns false.
		return (installer != null && installer.equals("com.android.vending"));
	}

	public static String getAppConfigValue(Context context, final String name)
	{
		String result = "";
		if (context != null)
		{
			// Two names are computed from the build; any other name is looked up as a string
			// resource of that name, and an unknown name leaves the empty string.
			if (name.equals("build_version"))
			{
				result = Integer.toString(Utils.getBuildVersion(context));
			}
			else if (name.equals("build_version_name"))
			{
				result = Utils.getBuildVersionName(context);
			}
			else
			{
				int resId = context.getResources().getIdentifier(
					name, "string", context.getPackageName());
				if (resId != 0)
					result = context.getString(resId);
				// special processing for Google Play platform name
				if (name.equals("platform_name") && isGooglePlayApp(context))
				{
					// Rewrites the platform name for installs from that store: android_phone
					// becomes android_google_phone, while a value that already contains google,
					// does not start with android, or is empty becomes android_google.
					if (result.startsWith("android") && !result.contains("google"))
						result = result.replace("android", "android_google");
					else
						result = "android_google";
				}
			}
		}
		return result;
	}

	public static String getPushProvider(Context context)
	{
		// A non-empty baidu_app_id string resource selects Baidu; a missing or empty one selects
		// GCM.
		return getAppConfigValue(context, "baidu_app_id").length() > 0 ? "Baidu" : "GCM";
	}

	public static String getPushNotificationID(Context context)
	{
		return getPushNotificationID(context, getPushProvider(context));
	}

	public static String getPushNotificationID(Context context, String provider)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		// Empty string when no id has been saved for this provider.
		return prefs.getString(provider + PUSH_NOTIFICATION_ID_KEY, "");
	}

	public static void setPushNotificationID(Context context, String provider, String pushNotificationID)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(provider + PUSH_NOTIFICATION_ID_KEY, pushNotificationID);
		// commit writes synchronously, so the id is stored when this method returns.
		editor.commit();
	}

	public static Intent getLimAppIntent(Context context)
	{
		// Opens the bundled web page inside WIGActivity; the extras set up that activity, and
		// urlParams carries the SPID as a query string.
		Intent intent = new Intent(context, WIGActivity.class);
		intent.putExtra("LoadWithOverviewMode", false);
		intent.putExtra("requiresCocos", true);
		intent.putExtra("WebViewProgressLimit", 90);
		intent.putExtra("WebViewDisplaySplash", true);
		intent.putExtra("WebViewProgressHideManagedByJS", true);
		String url = "?spid=" + getSPID(context);
		intent.putExtra("urlParams", url);
		intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/qtw2.0/index.html");
		return intent;
	}

	/** The account pages (QTW) at one page: login, signin, changePass, license, feedback, ... */
	public static Intent getQTWIntent(Context context, String page)
	{
		Intent intent = getLimAppIntent(context);
		// Replaces the urlParams set by getLimAppIntent; spid abc and page login give
		// ?spid=abc&page=login.
		intent.putExtra("urlParams", "?spid=" + getSPID(context) + "&page=" + page);
		return intent;
	}

	/** The program's first screen, where it starts again after the user or the cache changes. */
	public static Intent getHomeScreenIntent(Context context)
	{
		return new Intent(context, StartUpActivity.class);
	}

	/** The competition, a page of the account pages. */
	public static void startCompetition(Context context)
	{
		context.startActivity(getQTWIntent(context, "competition"));
	}

	public static String getCategoriesURL(Context context)
	{
		// Produces <host>/service/getCategories.jsp?UserLanguage=..&SPID=..
		return getBaseUri(context).buildUpon().appendPath("getCategories.jsp")
			.appendQueryParameter("UserLanguage", Utils.getUserLanguage(context))
			.appendQueryParameter("SPID", getSPID(context)).build().toString();
	}

	/**
	 * Whether a user is logged in; if not, tells why the login is needed (the localized text of msgKey) and
	 * offers the login page. cancelable lets the user dismiss that message without choosing.
	 */
	public static boolean checkIsLogged(final Context context, String msgKey, boolean cancelable)
	{
		// Returns at once in both cases; when no one is logged in the dialog stays up after false
		// is returned, OK opens the login page, and Cancel only closes the dialog.
		if (checkIsLogged(context)) {
			return true;
		}
		new AlertDialog.Builder(context)
			.setMessage(Localization.getLocalizedText(context, msgKey))
			.setCancelable(cancelable)
			.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					context.startActivity(getQTWIntent(context, "login"));
				}
			})
			.setNegativeButton(android.R.string.cancel, null)
			.show();
		return false;
	}

	public static boolean isLicenseDisabled(Context context)
	{
		// This flag and the next two come from boolean resources, so they change with the build
		// but not at run time.
		return context.getResources().getBoolean(R.bool.license_disabled);
	}

	public static boolean isCheckUpdatesEnabled(Context context)
	{
		return context.getResources().getBoolean(R.bool.check_updates_enabled);
	}

	public static boolean hasLanguageSelection(Context context)
	{
		return context.getResources().getBoolean(R.bool.language_selection);
	}

	/** No SPID sells its packages outside the app. */
	public static boolean isPurchaseDisabled(String spid)
	{
		return false;
	}
}
