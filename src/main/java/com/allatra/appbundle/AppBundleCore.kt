/*
 * Wraps Play Core's split install manager to check for and request dynamic feature modules. The
 * manager is created lazily from appContext on first use. init does nothing.
 */
package com.allatra.appbundle

import android.app.Application
import com.google.android.play.core.splitinstall.SplitInstallManagerFactory
import com.google.android.play.core.splitinstall.SplitInstallRequest
import com.allatra.commons.engine.Bridge
import com.allatra.commons.appContext

private val installManager by lazy { SplitInstallManagerFactory.create(appContext) }

fun getBridge(): Bridge = AppBundleBridge

fun isInstalled(module: String): Boolean = module in installManager.installedModules

fun installBundle(modules: List<String>, callback: (Boolean) -> Unit) {
    // All modules go into one request, so the callback reports a single success or failure for the
    // whole set.
    val installRequest = SplitInstallRequest.newBuilder().let { builder ->
        modules.forEach(builder::addModule)
        builder.build()
    }
    installManager.startInstall(installRequest).addOnCompleteListener {
        callback(it.isSuccessful)
    }
}

fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) {

}
