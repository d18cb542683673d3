package com.allatra.appinstaller

import android.webkit.JavascriptInterface
import com.allatra.appinstaller.dto.InstallAppDTO
import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.engine.defaultExceptionHandler
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * JavaScript usage:
 * The application file is taken from the application cache directory, then popped up to install.
 * example :
 * <hr>
 * installApplication({
 *   url: 'https://downloads.example/app.apk',
 *   callbackId: 'callback_id'
 * });
 * <hr>
 */
@Suppress("unused")
object AppInstallerBridge : Bridge {
    override fun name(): String = "AppInstallerBridge"

    /**
     * Send an application to user.
     * @param rawJson String
     */
    @JavascriptInterface
    fun installApplication(rawJson: String): Job {
        val parser: JSONParser = CommonJSONParser
        return GlobalScope.launch(Dispatchers.IO + defaultExceptionHandler(rawJson)) {
            Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")

            val dto = parser.fromJson(rawJson, InstallAppDTO::class.java)
            installAppFromCache(dto.url)
            EngineCore.invokeCallback(dto)
        }
    }
}
