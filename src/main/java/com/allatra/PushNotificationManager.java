package com.allatra;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.baidu.android.pushservice.PushManager;
import com.allatra.service.Settings;

import java.util.ArrayList;
import java.util.List;

public class PushNotificationManager
{
	public static final String TAG = PushNotificationManager.class.getSimpleName();
	public static String BAIDU_APP_ID_KEY = "baidu_app_id";

	/**
	 * Registers the application for Baidu Push Notifications.
	 *
	 * If a Baidu app id is configured and no Baidu push notification id
     * is stored yet, we attempt to register it.
	 *
	 * @param context
	 *            application's context.
	 *
	 */
	public static void register(Context context)
	{
		String baiduAppId = Settings.getAppConfigValue(context, BAIDU_APP_ID_KEY);
		// An empty app id skips registration. A stored non-empty Baidu id means registration
		// already happened.
		if(!baiduAppId.equals("") && Settings.getPushNotificationID(context, "Baidu").equals("")) {
			Log.d(TAG, "sending registration request to baidu");
			registerInBackground(context, baiduAppId);
		}
	}

	/**
	 * Stops the Baidu push service.
    *
	 * @param context
	 *            application's context.
	 */
	public static void unregister(Context context)
	{
		PushManager.stopWork(context);
	}

	/**
	 * Registers the application with the Baidu push service asynchronously,
	 * tagging it with the SPID.
	 */
	private static void registerInBackground(final Context context, final String baiduAppId)
	{
		new AsyncTask<Void, Void, String>()
		{
			@Override protected String doInBackground(Void... params)
			{
				try {
					List<String> tags = new ArrayList<>();
					// The SPID tag is set before startWork is called.
					tags.add(Settings.getSPID(context));
					PushManager.setTags(context, tags);
					PushManager.startWork(context, 0, baiduAppId);
				} catch(Exception e) {
					Log.e(TAG, "Error :" + e.getMessage());
				}
				return "";
			}

			@Override protected void onPostExecute(String msg) { }
		}.execute(null, null, null);
	}
}
