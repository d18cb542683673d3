/*
 * Process-wide activity lifecycle callback, registered with the Application to receive events. It
 * keeps the live activities in creation order and publishes the resumed activity through
 * foregroundObserver. It also forwards resume, pause and destroy to FlowCore as events. The list
 * backs lookups by hash or class, logging, stack size and finishing every activity. When the list
 * empties on destroy, the process ends.
 */
package com.allatra.lifecycle

import android.app.Activity
import android.app.Application
import android.os.Bundle

import com.allatra.commons.flow.FlowCore
import com.allatra.commons.utils.LogUtils
import com.allatra.commons.utils.assertions.Assertions
import com.allatra.commons.utils.valueobserver.OneTimeValueObserver
import com.allatra.commons.utils.valueobserver.ValueObserver

import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlin.system.exitProcess

import rx.functions.Action1

import timber.log.Timber

object LifeCycleMonitor : Application.ActivityLifecycleCallbacks {
    private val activities = ArrayList<Activity>()

    val foregroundObserver: ValueObserver<Activity> = OneTimeValueObserver()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        Timber.d("Created   %s", getActivityName(activity))
        activities.add(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        Timber.d("Started   %s", getActivityName(activity))
    }

    override fun onActivityResumed(activity: Activity) {
        Timber.d("Resumed   %s", getActivityName(activity))
        // Set on each resume and nulled on each pause, so between a pause and the next resume no
        // activity is current.
        foregroundObserver.value = activity


        FlowCore.onEvent("onResume")
    }

    override fun onActivityPaused(activity: Activity) {
        Timber.d("Paused    %s", getActivityName(activity))
        foregroundObserver.value = null

        FlowCore.onEvent("onPause")
    }

    override fun onActivityStopped(activity: Activity) {
        Timber.d("Stopped   %s", getActivityName(activity))
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        Timber.d("SaveInstanceState %s", getActivityName(activity))
    }

    override fun onActivityDestroyed(activity: Activity) {
        activities.remove(activity)
        Timber.d("Destroyed ${getActivityName(activity)}. Stack size: ${activities.size}.")

        // Sent after removal, so stackSize() already excludes the destroyed activity; the map
        // carries the activity's Class, not the instance.
        FlowCore.onEvent("onDestroy", mapOf("activityType" to activity.javaClass))

        // Exits the process with status 0 as soon as no tracked activity remains, unless the
        // activity is being recreated for a configuration change.
        if (activities.size == 0 && !activity.isChangingConfigurations) {
            exitProcess(0)
        }
    }

    /**
     * Suspends the caller until foregroundObserver passes an activity to the newly added listener,
     * then resumes with that activity.
     */
    suspend fun getCurrentActivity(): Activity = suspendCoroutine {
        foregroundObserver.addListener(Action1 { activity -> it.resume(activity) })
    }

    /**
     * Outside the resumed window the value is null, and it goes through Assertions.assertNonNull
     * before being returned.
     */
    fun requireCurrentActivity(): Activity {
        Assertions.assertNonNull(foregroundObserver.value)
        return foregroundObserver.value
    }

    /**
     * Matches the lowercase, unpadded hex of hashCode: hashCode 255 matches "ff", not "FF" or
     * "000000ff", and a negative hashCode such as -1 matches "ffffffff".
     */
    fun getActivityByHash(hash: String): Activity? {
        for (activity in activities) {
            if (hash == Integer.toHexString(activity.hashCode())) {
                return activity
            }
        }
        return null
    }

    /**
     * Walks from newest to oldest, so the most recently created activity of clazz or any subclass
     * wins.
     */
    fun <T> getLastInstanceOf(clazz: Class<T>): T? {
        if (activities.isEmpty()) return null

        for (i in activities.size - 1 downTo 0) {
            if (clazz.isAssignableFrom(activities[i].javaClass)) {
                return activities[i] as T?
            }
        }
        return null
    }

    fun logTrackedActivities() {
        val builder = StringBuilder()
        builder.append("Tracked activity stack:\n")
                .append("************")
        for (activity in activities) {
            builder.append("\n")
                    .append(getActivityName(activity))
        }
        builder.append("\n")
                .append("************")
        Timber.d(builder.toString())
    }

    fun stackSize(): Int {
        return activities.size
    }

    /**
     * Only requests finish; the list is not changed during the loop, because each activity leaves
     * it later, in onActivityDestroyed.
     */
    fun forceStopActivities() {
        for (activity in activities) {
            activity.finish()
        }
    }

    private fun getActivityName(activity: Activity): String {
        return String.format("%s [%s]", activity.javaClass.simpleName, LogUtils.getReadableHex(activity))
    }
}
