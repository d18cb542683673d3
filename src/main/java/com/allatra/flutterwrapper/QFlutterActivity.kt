/*
 * Hosts Flutter UI in an activity that uses a cached engine instead of owning one. Lifecycle
 * events, intents and activity results go to a LifecycleActivityHelper, whose callbacks are sent
 * to EngineCore. A QFlutterEngine stays registered with EngineCore while the activity lives.
 * Permission requests go through a PermissionActivityHelper only between onResume and onPause.
 */
package com.allatra.flutterwrapper

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.allatra.commons.engine.EngineCore
import com.allatra.lifecycle.LifecycleActivityHelper
import com.allatra.lifecycle.LifecycleEmitter
import com.allatra.permissions.PermissionActivityHelper
import com.allatra.permissions.PermissionChecker
import com.allatra.permissions.PermissionsCore
import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.android.SplashScreen
import io.flutter.embedding.engine.FlutterEngine

class QFlutterActivity : FlutterActivity(), LifecycleEmitter, PermissionChecker {

    private val permissionHelper = PermissionActivityHelper(this)

    /**
     * Each event the helper emits is passed to EngineCore.invokeCallback.
     */
    override val lifecycleActivityHelper = LifecycleActivityHelper { EngineCore.invokeCallback(it) }

    override fun onReplaceActivity(intent: Intent): Boolean = false

    /**
     * Keeps the cached engine alive after this activity is destroyed, so it can be reused.
     */
    override fun shouldDestroyEngineWithHost(): Boolean = false

    val engine = QFlutterEngine("")

    override fun onCreate(savedInstanceState: Bundle?) {
        lifecycleActivityHelper.onNewIntent(intent)
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out)
        // Caches an engine under the empty hash before super.onCreate, where FlutterActivity looks
        // up the id from getCachedEngineId.
        createFlutterEngineIfNeeded("", null)
        super.onCreate(savedInstanceState)
        EngineCore.registerEngine(engine.getEngineId(), engine)
    }

    override fun onResume() {
        super.onResume()
        // Only the resumed activity is the permission checker; onPause clears it.
        PermissionsCore.registerPermissionChecker(this)
        lifecycleActivityHelper.onResume()
    }

    override fun onPause() {
        super.onPause()
        PermissionsCore.unregisterPermissionChecker()
        lifecycleActivityHelper.onPause()
    }

    override fun onDestroy() {
        lifecycleActivityHelper.onWillDestroy()
        setResult(Activity.RESULT_OK)
        super.onDestroy()
        unregisterIfAble()
    }

    override fun finish() {
        // Unregisters on finish as well as in onDestroy; unregisterIfAble guards the second call.
        unregisterIfAble()
        super.finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        lifecycleActivityHelper.onNewIntent(intent)

    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // The helper sees the result before FlutterActivity passes it on to plugins.
        lifecycleActivityHelper.onActivityResult(requestCode, resultCode, data)
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        super.configureFlutterEngine(flutterEngine)
        // Hands the engine to the wrapper after FlutterActivity's default configuration.
        engine.configureFlutterEngine(flutterEngine)
    }

    override fun provideSplashScreen(): SplashScreen? {
        return QFlutterSplash()
    }

    override fun getCachedEngineId(): String {
        return engine.getEngineId()
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        permissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun requestPermissions(requestCode: Int, permission: String, callback: (Boolean) -> Unit) {
        permissionHelper.requestPermissions(requestCode, permission, callback)
    }

    private fun unregisterIfAble() {
        // Unregisters only while EngineCore still reports a non-null value for this id.
        if (EngineCore.getEngine(engine.getEngineId())?.value != null) {
            EngineCore.unregisterEngine(engine.getEngineId())
        }
    }

}
