/*
 * Starts each optional module by reflection. For every class name in the list that is present, it
 * calls the class's static init with the application, debug flag and params. It then fetches the
 * module's bridge and registers it with EngineCore. Absent classes are logged and skipped, so the
 * list may name modules a build leaves out. List order sets the order of init calls and bridge
 * registrations.
 */
package com.allatra.commons

import android.app.Application
import android.util.Log
import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.utils.getClassQuietly
import com.allatra.commons.utils.getDeclaredMethodQuietly
import com.allatra.commons.utils.invokeStaticQuietly
import com.allatra.commons.utils.isClassExist

private const val TAG = "LibraryInitializer"

/**
 * Each name is the JVM class Kotlin generates for top-level functions of a module's Core file,
 * such as CommonsCoreKt for CommonsCore.kt.
 */
private val cores = listOf(
        "com.allatra.analytics.AnalyticsCoreKt",
        "com.allatra.flurry.FlurryCoreKt",
        "com.allatra.commons.CommonsCoreKt",
        "com.allatra.security.SecurityCoreKt",
        "com.allatra.preferences.PreferenceCoreKt",
        "com.allatra.payments.PaymentsCoreKt",
        "com.allatra.social.SocialCoreKt",
        "com.allatra.appbundle.AppBundleCoreKt",
        "com.allatra.filecache.FileCacheCoreKt",
        "com.allatra.ui.splash.SplashCoreKt",
        "com.allatra.webview.WebViewEngineCoreKt",
        "com.allatra.lifecycle.LifecycleCoreKt",
        "com.allatra.device.DeviceCoreKt",
        "com.allatra.videolesson.VideoLessonCoreKt",
        "com.allatra.voip.VOIPCoreKt",
        "com.allatra.easr.EASRCoreKt",
        "com.allatra.image.ImagePickerCoreKt",
        "com.allatra.baidupush.BaiduPushCoreKt",
        "com.allatra.baidu.BaiduCoreKt",
        "com.allatra.jpush.JPushCoreKt",
        "com.allatra.notifications.NotificationsCoreKt",
        "com.allatra.alarm.AlarmsCoreKt",
        "com.allatra.database.DatabaseCoreKt",
        "com.allatra.network.NetworkCoreKt",
        "com.allatra.qasarlegacy.QasarCoreKt",
        "com.allatra.media.MediaCoreKt",
        "com.allatra.voiceprint.VoicePrintCoreKt",
        "com.allatra.wechat.WeChatCoreKt",
        "com.allatra.facebook.FacebookCoreKt",
        "com.allatra.googleplay.GooglePlayCoreKt",
        "com.allatra.appinstaller.AppInstallerCoreKt",
        "com.allatra.flutterwrapper.FlutterCoreKt",
        "com.allatra.mesibo.MesiboCoreKt",
        "com.allatra.drawing.DrawingCoreKt",
        "com.allatra.cocos.CocosCoreKt",
        "com.allatra.permissions.PermissionsCoreKt",
        "com.allatra.ui.UICoreKt"
)

/**
 * Initializes the library.
 * It scans all the libraries, and execute the 'init' method for each one,
 * and registers its bridges with the engine core
 */
fun initialize(application: Application, isDebug: Boolean, params: Map<String, Any>) {
    cores.forEach {
        if (!isClassExist(it)) {
            Log.w(TAG, "Core not found: $it")
            return@forEach
        }
        val clazz = getClassQuietly(it)
        // Boolean::class.java is the primitive boolean type, which matches how Kotlin compiles a
        // non-null Boolean parameter such as the one in CommonsCore's init.
        val initMethod = getDeclaredMethodQuietly(
                clazz,
                "init",
                Application::class.java,
                Boolean::class.java,
                Map::class.java
        )
        // A class without a matching init is not initialized but can still register a bridge
        // below.
        initMethod?.invokeStaticQuietly(application, isDebug, params)
        Log.d(TAG, "Core $it initialized.")
        val getBridgeMethod = getDeclaredMethodQuietly(clazz, "getBridge")
        val bridge = getBridgeMethod?.invokeStaticQuietly()
        // A null getBridge method or result is skipped; a non-null result that is not a Bridge
        // makes the cast throw ClassCastException.
        bridge?.let {
            EngineCore.registerBridge(bridge as Bridge)
            Log.d(TAG, "Bridge ${bridge.name()} registered.")
        }
    }
}
