/*
 * Restarts the app process. On Android 10 and later it hands off to ProcessPhoenix. On older
 * versions it emits onWillRestart to FlowCore, schedules the launch activity through an
 * AlarmManager alarm, then stops the tracked activities and exits the process.
 */
package com.allatra.lifecycle.utils

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.allatra.commons.appContext
import com.allatra.commons.flow.FlowCore
import com.allatra.commons.utils.getPackageName
import com.allatra.lifecycle.LifeCycleMonitor
import com.jakewharton.processphoenix.ProcessPhoenix
import timber.log.Timber
import kotlin.system.exitProcess

object SystemUtils {
    /**
     * Request code for the restart PendingIntent; FLAG_CANCEL_CURRENT replaces any earlier pending
     * intent with this code.
     */
    private val RESTART_INTENT_ID = SystemUtils::class.java.hashCode()

    fun restartApp() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            ProcessPhoenix.triggerRebirth(appContext)
        } else {
            restartAppAndroid9orLess()
        }
    }

    private fun restartAppAndroid9orLess() {
        Timber.d("restartApp")
        FlowCore.onEvent("onWillRestart")

        val startIntent = appContext.packageManager.getLaunchIntentForPackage(getPackageName())
        // With no launch intent there is nothing to relaunch, so the process is left running after
        // onWillRestart has already been sent.
        if (startIntent == null) {
            return
        }
        startIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        startIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        // Schedule a relaunch shortly after the current process is killed
        val intent = PendingIntent.getActivity(appContext, RESTART_INTENT_ID, startIntent, PendingIntent.FLAG_CANCEL_CURRENT or PendingIntent.FLAG_IMMUTABLE)
        val mgr = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // The alarm fires 100 ms from now by wall-clock time, after forceStopApp below has ended
        // the process.
        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, intent)

        forceStopApp()
    }

    private fun forceStopApp() {
        Timber.d("forceStopApp")
        LifeCycleMonitor.forceStopActivities()
        // exitProcess never returns, so nothing after this call runs.
        exitProcess(0)
    }
}
