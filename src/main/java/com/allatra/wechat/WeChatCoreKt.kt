/*
 * Sets up WeChat at startup. With a non-empty app id it creates the API, registers it when WeChat
 * is installed, and adds the social service and payment factory. The bridge getter returns null.
 */
@file:JvmName("WeChatCoreKt")

package com.allatra.wechat

import android.app.Application

import com.allatra.commons.appContext
import com.allatra.commons.engine.Bridge
import com.allatra.payments.PaymentsCore
import com.allatra.social.SocialCore
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import timber.log.Timber

fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) {
    val appId = appContext.getString(R.string.wechat_app_id)
    Timber.d("initialize %s", appId)
    // With no app id, nothing is registered and WeChatCore.api stays null.
    if (appId.isEmpty()) {
        return
    }
    val api = WXAPIFactory.createWXAPI(appContext, appId)
    if (api.isWXAppInstalled) {
        api.registerApp(appId)
        WeChatCore.isReady = true
    }
    // Stored even when WeChat is not installed, so isReady is what tells the two cases apart.
    WeChatCore.api = api

    SocialCore.addService(WeChatSocialAPI)
    PaymentsCore.registerFactory(WeChatPayment)
}

val bridge: Bridge?
    get() = null
