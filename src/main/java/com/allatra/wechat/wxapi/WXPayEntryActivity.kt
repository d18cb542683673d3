/*
 * Hands its launching intent to WeChatCore.api, with WeChatCore as the handler, and finishes
 * straight away.
 */
package com.allatra.wechat.wxapi

import android.app.Activity
import android.os.Bundle

import com.allatra.wechat.WeChatCore

import timber.log.Timber

internal class WXPayEntryActivity : Activity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        Timber.d("onCreate $intent")
        // WeChatCore receives the resulting callbacks.
        WeChatCore.api!!.handleIntent(intent, WeChatCore)
        finish()
    }
}
