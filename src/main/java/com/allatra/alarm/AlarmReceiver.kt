/*
 * Alarm broadcast receiver that passes each received intent on to AlarmsCore.showNotification.
 */
package com.allatra.alarm

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class AlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        AlarmsCore.showNotification(intent)
    }
}
