/*
 * Singleton that holds the shared WeChat API handle and readiness flag and receives the SDK's
 * callbacks. handleIntent passes an incoming intent to the API with this object as handler, so
 * responses arrive in onResp. onResp wraps the error code and text in a WeChatResultDTO and
 * forwards it by response type: login and message sends go as JSON to WeChatSocialAPI, and
 * payments go to WeChatPaymentAPI.
 */
package com.allatra.wechat

import android.content.Intent

import com.allatra.commons.utils.StorageUtils
import com.allatra.commons.utils.assertions.Assertions
import com.allatra.wechat.dto.WeChatResultDTO
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler

import timber.log.Timber

object WeChatCore : IWXAPIEventHandler {

    const val THUMB_SIZE = 150

    /**
     * Set by init; stays null if no app id is configured.
     */
    var api: IWXAPI? = null
    /**
     * Becomes true only after init registers the app with an installed WeChat client.
     */
    var isReady = false

    override fun onReq(req: BaseReq?) {
        Timber.d("onReq $req")
    }

    override fun onResp(resp: BaseResp) {
        Timber.d("onResp %s %s %s %s", resp.javaClass.simpleName, resp.openId, resp.errCode, resp.errStr)
        when (resp.type) {
            ConstantsAPI.COMMAND_SENDAUTH -> {
                // Cast needed to read the login code; a response of another class here would throw
                // ClassCastException.
                resp as SendAuth.Resp
                val resultDTO = WeChatResultDTO(resp.errCode, resp.errStr, resp.code)
                WeChatSocialAPI.report(StorageUtils.toJson(resultDTO))
            }
            ConstantsAPI.COMMAND_PAY_BY_WX -> {
                val resultDTO = WeChatResultDTO(resp.errCode, resp.errStr)
                WeChatPaymentAPI.report(resultDTO)
            }
            ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX -> {
                val resultDTO = WeChatResultDTO(resp.errCode, resp.errStr)
                WeChatSocialAPI.report(StorageUtils.toJson(resultDTO))
            }
            else -> Assertions.fail("Unknown WeChat response! %s", resp)
        }
    }

    fun handleIntent(intent: Intent) {
        // Throws NullPointerException if called before init has set api.
        api!!.handleIntent(intent, this)
    }
}
