/*
 * Passes its launching intent to the WeChat API for handling, then closes at once.
 */
package com.allatra.wechat.wxapi

import android.app.Activity
import android.os.Bundle

import com.allatra.wechat.WeChatCore

import timber.log.Timber

internal class WXEntryActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate $intent")
        // Throws if WeChatCore.api was never set.
        WeChatCore.api!!.handleIntent(intent, WeChatCore)
        finish()
    }
}
