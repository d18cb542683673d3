/*
 * Returns the current SPID. A non-empty value saved under "loadedSpid" in the default shared
 * preferences wins. Otherwise the app's string resource named "spid" is looked up by name at
 * runtime, so that resource must exist in the app package.
 */
package com.allatra.analytics;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.allatra.commons.LibCommonsCore;

public class AppUtils {

	public static String getCurrentSPID() {
		Context context = LibCommonsCore.getGlobalContext();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
		String loadedSPID = prefs.getString("loadedSpid", null);
		return TextUtils.isEmpty(loadedSPID) ? context.getString(context.getResources()
																		.getIdentifier("spid", "string", context
																				.getPackageName())) : loadedSPID;
	}

}
