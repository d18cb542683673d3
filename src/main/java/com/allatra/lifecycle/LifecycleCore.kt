/*
 * Sets up and drives activity navigation. init registers LifeCycleMonitor for activity callbacks
 * and picks the activity class that openActivity(json, dto) starts: the class given in params, or
 * else the package's launch activity. Because commonActivity is lateinit, init must run before
 * that overload is called. Opening starts the target from the current activity, and a
 * LifecycleEmitter may replace itself instead. closeActivity notifies an emitter's helper, sets an
 * optional JSON result and finishes the activity, while prepareLauncherIntent lets flow handlers
 * see and re-store the JSON extra of a launch intent.
 */
package com.allatra.lifecycle

import android.app.Activity
import android.app.Application
import android.content.Intent

import androidx.fragment.app.Fragment

import com.allatra.commons.getAppContext
import com.allatra.commons.engine.Bridge
import com.allatra.commons.flow.FlowCore
import com.allatra.commons.utils.getPackageName
import com.allatra.commons.utils.getClassQuietly
import com.allatra.commons.utils.StorageUtils
import com.allatra.commons.utils.assertions.Assertions
import com.allatra.lifecycle.dto.OpenSandboxDTO

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch
import kotlin.coroutines.coroutineContext

const val COMMON_ACTIVITY = "COMMON_ACTIVITY"
const val REQUEST_CODE_OPEN_ACTIVITY = 100
const val USER_RESULT = "userResult"

/**
 * Maps a key to a factory that builds a Fragment from string parameters; putting a factory under
 * an existing key replaces the earlier one.
 */
val uiComponentFactories = HashMap<String, (Map<String, String>) -> Fragment>()
/**
 * The class started by openActivity(json, dto); reading it before init has assigned it throws.
 */
private lateinit var commonActivity: Class<*>

fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) {
    application.registerActivityLifecycleCallbacks(LifeCycleMonitor)

    if (params.containsKey(COMMON_ACTIVITY)) {
        // The cast throws if the value under COMMON_ACTIVITY is not a Class.
        commonActivity = params[COMMON_ACTIVITY] as Class<*>
    } else {
        commonActivity = getLauncherActivity()
    }
}

fun getBridge(): Bridge {
    return LifecycleBridge
}

/**
 * Builds an intent for commonActivity with json under the "json" extra, then starts it on the main
 * thread. With launchType "replaceSelf", an emitter is asked first and the intent is started for
 * result only when onReplaceActivity returns false. A non-emitter raises an assertion failure
 * instead.
 */
internal suspend fun openActivity(json: String, dto: OpenSandboxDTO) {
    val activity = LifeCycleMonitor.getCurrentActivity()
    val intent = Intent(activity, commonActivity)
    intent.putExtra("json", json)

    // Adding Dispatchers.Main keeps the caller's Job as parent, so cancelling the caller can
    // cancel the launch, and the activity calls run on the UI thread.
    GlobalScope.launch(context = coroutineContext + Dispatchers.Main) {
        if (dto.launchType == "replaceSelf") {
            if (activity is LifecycleEmitter) {
                if (!activity.onReplaceActivity(intent)) {
                    activity.startActivityForResult(intent, REQUEST_CODE_OPEN_ACTIVITY)
                }
            } else {
                Assertions.fail("${activity.javaClass.simpleName} can't handle self replacing!")
            }
        } else {
            activity.startActivityForResult(intent, REQUEST_CODE_OPEN_ACTIVITY)
        }
    }
}

/**
 * Reads the current activity on the IO dispatcher, then starts clazz from it on Main; unlike the
 * JSON overload, it asks for no result.
 */
fun openActivity(clazz: Class<*>) {
    GlobalScope.launch(Dispatchers.IO) {
        val activity = LifeCycleMonitor.getCurrentActivity()
        val intent = Intent(activity, clazz)

        async(Dispatchers.Main) {
            activity.startActivity(intent)
        }
    }
}

/**
 * A result is set only for non-null, non-empty JSON, so an empty string finishes without an
 * explicit result.
 */
fun closeActivity(activity: Activity, resultJSON: String?) {
    if (activity is LifecycleEmitter) {
        activity.lifecycleActivityHelper.onWillDestroy()
    }

    if (!resultJSON.isNullOrEmpty()) {
        val intent = Intent()
        intent.putExtra(USER_RESULT, resultJSON)
        activity.setResult(Activity.RESULT_OK, intent)
    }
    activity.finish()
}

/**
 * A missing extra parses as "{}". The map is written back after the event, so the extra is
 * re-serialised even when no handler changes it.
 */
fun prepareLauncherIntent(intent: Intent) {
    val jsonStr = intent.getStringExtra("json") ?: "{}"
    val data = StorageUtils.parseAsMap(jsonStr)
    FlowCore.onEvent(FLowEventOnPrepareLauncherIntent, data)
    intent.putExtra("json", StorageUtils.mapToJson(data))
}

fun isLauncherIntent(intent: Intent): Boolean {
    // Null categories means none were added, so the check returns false.
    return intent.categories != null && intent.categories.contains(Intent.CATEGORY_LAUNCHER)
}

private fun getLauncherActivity(): Class<*> {
    val context = getAppContext()
    val pm = context.packageManager
    val intent = pm.getLaunchIntentForPackage(getPackageName())
    // Each !! throws if the package has no launch intent or the intent has no component.
    return getClassQuietly(intent!!.component!!.className)
}
