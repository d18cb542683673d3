package com.allatra.service;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.preference.PreferenceManager;

import com.allatra.WIGActivity;
import com.allatra.helper.Utils;
import com.allatra.libqoocotalk.R;

public class Settings {

	public static final boolean khmerFontEnabled = false;

	public static final boolean useFixedAPIHost = false;
	public static final String DEFAULT_API_HOST = "http://www.learning-host.example";
	public static final boolean useEmbeddedVmCm = true;
	public static final boolean useEmbeddedGames = true;

	public static final boolean TEST_NETWORKAPI_GETFILE_RANDOM_ERROR = false;
	public static final double TEST_NETWORKAPI_GETFILE_RANDOM_ERROR_PROBABILITY = 0.5;


	private static final String PUSH_NOTIFICATION_ID_KEY = "PushNotificationID";


	public static String getAPIHost(Context context) {
		// Load from shared preferences
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String host = prefs.getString(context.getString(R.string.location_api_host_key), Settings.DEFAULT_API_HOST);
		return host;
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
		return(Uri.parse(getAPIHost(context) + (useEmbeddedVmCm ? "/service/starhub" : "/test")));
	}

	public static String getSPID(Context context) {
		if (context != null) {
			return context.getString(R.string.spid);
		}
		else return "";
	}

	public static boolean isGooglePlayApp(Context context)
	{
		String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
		return (installer != null && installer.equals("com.android.vending"));
	}

	public static String getAppConfigValue(Context context, final String name)
	{
		String result = "";
		if (context != null)
		{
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
		return getAppConfigValue(context, "baidu_app_id").length() > 0 ? "Baidu" : "GCM";
	}

	public static String getPushNotificationID(Context context)
	{
		return getPushNotificationID(context, getPushProvider(context));
	}

	public static String getPushNotificationID(Context context, String provider)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String pushNotificationID = prefs.getString(provider + PUSH_NOTIFICATION_ID_KEY, "");
		return pushNotificationID;
	}

	public static void setPushNotificationID(Context context, String provider, String pushNotificationID)
	{
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(provider + PUSH_NOTIFICATION_ID_KEY, pushNotificationID);
		editor.commit();
	}

	public static Intent getLimAppIntent(Context context)
	{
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
}
