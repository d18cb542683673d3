/*
 * Sends WeChat payment requests and delivers their outcome. pay stores one pending callback, fills
 * a PayReq from the DTO and the app id resource, signs it, and sends it through WeChatCore.api.
 * WeChatCore.onResp later calls report, which runs the callback once and then resets it. Only one
 * payment can be pending, so a second pay before the report replaces the first callback.
 */
package com.allatra.wechat

import com.allatra.commons.appContext
import com.allatra.wechat.dto.WeChatPayDTO
import com.allatra.wechat.dto.WeChatResultDTO
import com.tencent.mm.opensdk.modelpay.PayReq

import java.math.BigInteger
import java.nio.charset.Charset
import java.nio.charset.StandardCharsets
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException

import org.apache.commons.codec.digest.Md5Crypt

object WeChatPaymentAPI {

    /**
     * Defaults to a no-op, so a report with no pending payment does nothing.
     */
    private var callback: (WeChatResultDTO) -> Unit = {}

    fun report(result: WeChatResultDTO) {
        callback(result)
        // Reset after the call so a repeated report reaches nobody.
        callback = {}
    }

    fun pay(dto: WeChatPayDTO, callback: (WeChatResultDTO) -> Unit) {
        this.callback = callback

        val req = PayReq()
        req.appId = appContext.getString(R.string.wechat_app_id)
        req.partnerId = dto.partnerId
        req.prepayId = dto.prepayId
        req.packageValue = dto.packageValue
        req.nonceStr = dto.nonceStr
        // Falls back to the current time in milliseconds when the DTO has no timestamp.
        req.timeStamp = dto.timeStamp ?: System.currentTimeMillis().toString()
        req.sign = genAppSign(req)

        // Throws NullPointerException if init did not create the API.
        WeChatCore.api!!.sendReq(req)
    }

    private fun genAppSign(request: PayReq): String {
        // Builds key=value pairs joined by "&", with keys in alphabetical order, then appends the
        // signing key from resources last.
        val appSign = StringBuilder()
        appSign.append("appid=")
                .append(request.appId)
                .append("&noncestr=")
                .append(request.nonceStr)
                .append("&package=")
                .append(request.packageValue)
                .append("&partnerid=")
                .append(request.partnerId)
                .append("&prepayid=")
                .append(request.prepayId)
                .append("&timestamp=")
                .append(request.timeStamp)
                .append("&key=")
                .append(appContext.getString(R.string.wechat_sign_key))
        val str = appSign.toString()
        // Upper-case hex MD5 of the signing string; Md5Crypt is used if MD5 is unavailable
        return try {
            val digest = MessageDigest.getInstance("MD5")
            val charset: Charset = StandardCharsets.UTF_8
            digest.update(str.toByteArray(charset))
            // Signum 1 makes BigInteger read the digest as unsigned, and %032x left-pads to 32 hex
            // digits, so a digest starting with byte 0x0a keeps its leading zero.
            String.format("%032x", BigInteger(1, digest.digest())).toUpperCase()
        } catch (e: NoSuchAlgorithmException) {
            e.printStackTrace()
            Md5Crypt.md5Crypt(str.toByteArray()).toUpperCase()
        }
    }
}
