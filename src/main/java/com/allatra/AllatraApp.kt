/*
 * Sets up the application process. The common layer is initialized first, with the activity class
 * that hosts screens and a provider that reads the user id from preferences, and only then does
 * the base class setup run. A listener on launcher-intent preparation then sets the launch URL to
 * the flutter start address.
 */
package com.allatra

import android.os.Process
import android.util.Log
import com.allatra.activity.PLAY_URL
import com.allatra.activity.AllatraActivity
import com.allatra.activity.getAllatraSPID
import com.allatra.commons.flow.FlowCore
import com.allatra.commons.getAppContext
import com.allatra.commons.initialize
import com.allatra.commons.utils.getConfigVersionName
import com.allatra.preferences.getPrefs
import com.google.gson.internal.LinkedTreeMap

class AllatraApp : AbsAllatraApplication() {

    override fun onCreate() {
        // Init the common
        initialize(
            this,
            false,
            mapOf<String, Any>(
                "COMMON_ACTIVITY" to AllatraActivity::class.java,
                "USER_ID_PROVIDER" to {
                    // Evaluated on each call of the provider, and "0" is returned when no user id
                    // is stored.
                    getPrefs().getString(getAppContext().getString(R.string.userid_key), "0")!!
                }
            )
        )
        // The older screens' setup (AbsAllatraApplication) rests on the common's.
        super.onCreate()

        Log.d(
            "App", "Process ${Process.myPid()} $packageName v${getConfigVersionName()} created."
        )

        FlowCore.addListener("onPrepareLauncherIntent", fun (context: Map<String, Any>?): Boolean {
            val map = context as LinkedTreeMap<String, String>
            getAllatraSPID()
            // Overwrites any PLAY_URL already present in the launcher context map.
            map[PLAY_URL] = "flutter:AppStart"
            return false
        })
    }
}
