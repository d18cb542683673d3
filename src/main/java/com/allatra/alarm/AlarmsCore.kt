/*
 * Schedules, cancels and shows user alarms through AlarmManager, and stores them per user in
 * shared preferences. Alarms are kept as a JSON map from id to AlarmDTO, and a second JSON map
 * holds each alarm's base request code, which identifies its PendingIntents so they can be
 * cancelled later. createAlarm stores an alarm and schedules it, and when the broadcast comes
 * back, showNotification looks the alarm up again by id. Both stored keys carry the user id from
 * the provider set in init, so init should run first if alarms must be kept apart per user.
 */
package com.allatra.alarm

import android.app.AlarmManager
import android.app.Application
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.content.edit
import com.google.gson.reflect.TypeToken
import com.allatra.alarm.dto.AlarmDTO
import com.allatra.commons.appContext
import com.allatra.commons.engine.Bridge
import com.allatra.commons.utils.StorageUtils
import com.allatra.notifications.NotificationsCore
import com.allatra.preferences.getPrefs
import java.util.Calendar
import timber.log.Timber

object AlarmsCore {

    fun showNotification(alarmIntent: Intent?) {
        if (alarmIntent == null) {
            Timber.w("showNotification received null intent")
            return
        }
        // The intent must carry "alarmId" or this throws; the request code defaults to 0 when
        // absent.
        val alarmId = alarmIntent.getStringExtra("alarmId")!!
        val requestCode = alarmIntent.getIntExtra("requestCode", 0)
        val defaultTitle = appContext.resources.getString(com.allatra.notifications.R.string.app_name)
        val alarms = getAlarms()
        if (alarms.containsKey(alarmId)) {
            val alarm = alarms[alarmId]!!
            NotificationsCore.showNotification(alarm.text, alarm.title, defaultTitle)
        } else {
            // An unknown id means the alarm was removed, so the PendingIntent that fired is
            // cancelled to stop a weekly alarm from repeating.
            cancelAlarmIntent(requestCode)
        }
    }

    fun createAlarm(dto: AlarmDTO) {
        val alarms = getAlarms()
        // The old schedule is cancelled and its base code dropped before saving, so the alarm is
        // scheduled again under a new code.
        alarms[dto.id]?.let { cancelAlarmIfExists(it, true) }
        alarms[dto.id] = dto.copy()
        saveAlarms(alarms)
        if (dto.isEnabled) {
            activateAlarm(dto)
        }
    }

    @Suppress("unused")
    fun removeAlarm(alarm: AlarmDTO) {
        val alarms = getAlarms()
        if (alarms.containsKey(alarm.id)) {
            cancelAlarmIfExists(alarms[alarm.id]!!, true)
            alarms.remove(alarm.id)
            saveAlarms(alarms)
        }
    }

    fun removeAllAlarms() {
        // Base codes are not removed one by one here, since the whole code map is cleared right
        // after.
        getAlarms().values.forEach { alarm -> cancelAlarmIfExists(alarm, false) }
        saveAlarms(emptyMap())
        saveRequestCodes(emptyMap())
    }

    fun resetAllAlarms() {
        // Each enabled alarm is scheduled again, and each activation takes a new base request
        // code.
        getAlarms().values
            .filter { it.isEnabled }
            .forEach { activateAlarm(it) }
    }

    private fun getAlarmIntent(alarmId: String, requestCode: Int): PendingIntent {
        val intent = Intent(appContext, AlarmReceiver::class.java)
        intent.action = ALARM_INTENT
        intent.putExtra("alarmId", alarmId)
        intent.putExtra("requestCode", requestCode)
        // The request code is what tells one alarm's PendingIntent from another's; the extras do
        // not count when two PendingIntents are compared.
        return PendingIntent.getBroadcast(appContext, requestCode, intent, PendingIntent.FLAG_IMMUTABLE)
    }

    private fun activateAlarm(alarm: AlarmDTO) {
        val alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val requestCode = generateAlarmBaseRequestCode(alarm.id)
        if (alarm.weekDays.isNullOrEmpty()) {
            val alarmTime = Calendar.getInstance()
            if (alarm.day > 0 && alarm.month > 0 && alarm.year > 0) {
                // Calendar months start at 0, so month 3 becomes index 2. Seconds and milliseconds
                // stay at the current time's values.
                alarmTime.set(alarm.year, alarm.month - 1, alarm.day, alarm.hour, alarm.minute)
            } else {
                // With no full date, the alarm is for today at hour:minute.
                alarmTime.set(Calendar.HOUR_OF_DAY, alarm.hour)
                alarmTime.set(Calendar.MINUTE, alarm.minute)
            }

            // A one-off time that has already passed is not scheduled at all, not even moved to
            // the next day.
            if (alarmTime.after(Calendar.getInstance())) {
                val alarmIntent = getAlarmIntent(alarm.id, requestCode)
                alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime.timeInMillis, alarmIntent)
            }
        } else {
            alarm.weekDays!!.forEach { weekDay ->
                val dayOfWeek = if (weekDay + 1 > 7) 1 else weekDay + 1
                // Each weekday gets its own code: with base 9, a Tuesday (2) alarm uses 11.
                val dayAlarmRequestCode = requestCode + weekDay
                val alarmTime = Calendar.getInstance()
                alarmTime.set(Calendar.DAY_OF_WEEK, dayOfWeek)
                alarmTime.set(Calendar.HOUR_OF_DAY, alarm.hour)
                alarmTime.set(Calendar.MINUTE, alarm.minute)
                if (alarmTime.before(Calendar.getInstance())) {
                    // A time earlier this week moves to the same weekday next week, and it then
                    // repeats every 7 days.
                    alarmTime.add(Calendar.DAY_OF_MONTH, 7)
                }
                val alarmIntent = getAlarmIntent(alarm.id, dayAlarmRequestCode)
                alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime.timeInMillis, AlarmManager.INTERVAL_DAY * 7, alarmIntent)
            }
        }
    }

    fun cancelAlarmIntent(requestCode: Int) {
        val intent = Intent(appContext, AlarmReceiver::class.java)
        intent.action = ALARM_INTENT
        // The extras are left out because PendingIntent matching ignores them; the action,
        // receiver and request code match the intent built in getAlarmIntent.
        val pendingIntent = PendingIntent.getBroadcast(appContext, requestCode, intent, PendingIntent.FLAG_IMMUTABLE)
        val alarmManager = appContext.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(pendingIntent)
    }

    private fun cancelAlarmIfExists(alarm: AlarmDTO, removeAlarmBaseCode: Boolean) {
        val baseRequestCode = getAlarmBaseRequestCode(alarm.id)
        // A missing id yields code 0, which is below MIN_REQUEST_CODE, so alarms that never got a
        // code are skipped. Disabled alarms were never scheduled, so they are skipped too.
        if (alarm.isEnabled && baseRequestCode >= MIN_REQUEST_CODE) {
            if (alarm.weekDays.isNullOrEmpty()) {
                cancelAlarmIntent(baseRequestCode)
            } else {
                alarm.weekDays!!.forEach { weekDay -> cancelAlarmIntent(baseRequestCode + weekDay) }
            }

            if (removeAlarmBaseCode) {
                val requestCodes = getRequestCodes()
                if (requestCodes.containsKey(alarm.id)) {
                    requestCodes.remove(alarm.id)
                    saveRequestCodes(requestCodes)
                }
            }
        }
    }

    private fun getUserDependentLocalPrefsKey(key: String): String {
        val userId = userIdProvider()
        // Keys are the user id and the key joined by an underscore, for example "0_alarmList" with
        // the default provider.
        return "${userId}_${key}"
    }

    // The first alarm gets the minimal code; each further one is placed 8 above the highest code in
    // use, past the base code plus the weekdays 1 to 7 of a weekly alarm
    private fun generateAlarmBaseRequestCode(alarmId: String): Int {
        val requestCodes = getRequestCodes()
        // The fold starts at MIN_REQUEST_CODE, so with stored codes {a=1, b=7} the maximum is 7
        // and the next alarm gets 15.
        val maxRequestCode = requestCodes.values.fold(MIN_REQUEST_CODE) { max, cur ->
            if (cur >= max) cur else max
        }
        // An empty map gives false here, so the first alarm gets MIN_REQUEST_CODE.
        val hasRequestCodes = requestCodes.values.any { it >= MIN_REQUEST_CODE }
        val requestCode = if (hasRequestCodes) maxRequestCode + 8 else MIN_REQUEST_CODE
        // The new code replaces any earlier one for the same id and is saved at once.
        requestCodes[alarmId] = requestCode
        saveRequestCodes(requestCodes)
        return requestCode
    }

    private fun getAlarmBaseRequestCode(alarmId: String): Int {
        val requestCodes = getRequestCodes()
        return requestCodes[alarmId] ?: 0
    }

    private fun saveAlarms(alarms: Map<String, AlarmDTO>) {
        val preferences = getPrefs(ALARMS_PREF_NAME)
        val listKey = getUserDependentLocalPrefsKey(ALARMS_PREF_LIST_KEY)
        val jsonValue = StorageUtils.toJson(alarms)
        preferences.edit {
            putString(listKey, jsonValue)
        }
    }

    fun getAlarms(): MutableMap<String, AlarmDTO> {
        val preferences = getPrefs(ALARMS_PREF_NAME)
        val listKey = getUserDependentLocalPrefsKey(ALARMS_PREF_LIST_KEY)
        // With nothing stored, "{}" yields an empty map. Callers change the returned map and then
        // pass it to saveAlarms.
        val jsonValue = preferences.getString(listKey, "{}")
        return StorageUtils.fromJson(jsonValue, object : TypeToken<MutableMap<String, AlarmDTO>>() {}.type)
    }

    private fun saveRequestCodes(alarmIdToRequestCode: Map<String, Int>) {
        val preferences = getPrefs(ALARMS_PREF_NAME)
        val baseRequestCodesKey = getUserDependentLocalPrefsKey(ALARMS_PREF_REQUEST_CODES_KEY)
        val jsonValue = StorageUtils.toJson(alarmIdToRequestCode)
        preferences.edit {
            putString(baseRequestCodesKey, jsonValue)
        }
    }

    private fun getRequestCodes(): MutableMap<String, Int> {
        val preferences = getPrefs(ALARMS_PREF_NAME)
        val baseRequestCodesKey = getUserDependentLocalPrefsKey(ALARMS_PREF_REQUEST_CODES_KEY)
        val jsonValue = preferences.getString(baseRequestCodesKey, "{}")
        return StorageUtils.fromJson(jsonValue, object : TypeToken<MutableMap<String, Int>>() {}.type)
    }
}

private const val ALARMS_PREF_NAME = "alarms_preferences"

private const val ALARMS_PREF_LIST_KEY = "alarmList"

private const val ALARMS_PREF_REQUEST_CODES_KEY = "alarmBaseRequestCodes"

/**
 * Base codes start here, and 0 is the value for "no code".
 */
private const val MIN_REQUEST_CODE = 1

private const val ALARM_INTENT = "com.allatra.intent.action.ALARM"

/**
 * The params key under which init expects a function that returns the current user id.
 */
const val USER_ID_PROVIDER = "USER_ID_PROVIDER"

/**
 * Until init replaces it, every preference key uses user id "0".
 */
private var userIdProvider: () -> String = { "0" }

fun init(application: Application, isDev: Boolean, params: Map<String, Any>) {
    if (params.containsKey(USER_ID_PROVIDER)) {
        // The value is cast to a function type without a check; if the key is absent, the previous
        // provider stays in place.
        userIdProvider = params[USER_ID_PROVIDER] as () -> String
    }
}

fun getBridge(): Bridge = AlarmsBridge
