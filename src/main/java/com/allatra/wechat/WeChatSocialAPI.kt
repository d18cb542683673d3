/*
 * Connects the app's social login and share calls to the WeChat SDK. Login and share each record a
 * call type, store the caller's callback, register an onResume listener, and then send a request
 * through WeChatCore.api. A result is delivered through report, which clears the call type and,
 * through the bounce timer, runs the stored callback, empties it and removes the listener. If the
 * app resumes before any result arrives, the listener reports errorCode 2 instead.
 */
package com.allatra.wechat

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Point
import android.util.Base64
import com.allatra.commons.flow.FlowCore
import com.allatra.commons.flow.FlowListener
import com.allatra.commons.utils.MediaUtils
import com.allatra.commons.utils.StorageUtils
import com.allatra.commons.utils.bounce.TimerBounce
import com.allatra.social.SocialApi
import com.allatra.social.pojo.LoginDTO
import com.allatra.social.pojo.ShareDTO
import com.allatra.wechat.WXCallType.WXCallTypeLogin
import com.allatra.wechat.WXCallType.WXCallTypeNone
import com.allatra.wechat.WXCallType.WXCallTypeShare
import com.allatra.wechat.dto.WeChatResultDTO
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject
import timber.log.Timber

object WeChatSocialAPI : SocialApi {

    /**
     * Holds the pending call's callback; report swaps in a no-op after running it, so a second
     * report reaches nothing.
     */
    private var callback = { _: String -> }

    override val name: String = "WeChat"

    /**
     * Login state is not tracked here, so this is false even after a successful login.
     */
    override fun isLoggedIn() = false

    /**
     * Set by login and share, reset by report, and read by the resume listener to pick a delay.
     */
    internal var callType: WXCallType = WXCallTypeNone

    private val bounce = TimerBounce(5000L)

    override fun login(activity: Activity, loginDTO: LoginDTO, callback: (String) -> Unit) {
        // The call type and callback are stored before the request is sent, so a result passed to
        // report finds them.
        callType = WXCallTypeLogin
        this.callback = callback
        willMakeCall()
        val request = SendAuth.Req()
        request.scope = "snsapi_userinfo"
        request.state = "wechat_sdk_demo_test"
        // Throws if WeChatCore.api is still null.
        WeChatCore.api!!.sendReq(request)
    }

    override fun canShare(): Boolean {
        return WeChatCore.isReady
    }

    override fun canLogin(): Boolean {
        return WeChatCore.isReady
    }

    override fun logout() {
    }

    override fun share(activity: Activity, dto: ShareDTO, callback: (String) -> Unit) {
        callType = WXCallTypeShare
        this.callback = callback
        willMakeCall()
        // A null or empty bmpData shares without a thumbnail. Otherwise the data is Base64-decoded
        // into a bitmap, which is null if the bytes are not an image.
        val bitmap = when {
            dto.bmpData.isNullOrEmpty() -> null
            else -> run {
                val bytes = Base64.decode(dto.bmpData, Base64.NO_WRAP)
                BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
            }
        }
        // Throws if shareToTimeline is null.
        share(dto.message, dto.link, bitmap, dto.shareToTimeline!!)
    }

    // Returning to the app without a WeChat result cancels the pending call
    private val resumeListener: FlowListener = {
        Timber.d("onResume received: operation will be cancelled")
        report(StorageUtils.toJson(WeChatResultDTO(errorCode = 2)), withDelay = callType == WXCallTypeLogin)
        true
    }

    /**
     * The call type is cleared at once, while the callback and listener removal run through the
     * bounce timer after 5000 ms or 0 ms.
     */
    fun report(result: String, withDelay: Boolean = false) {
        callType = WXCallTypeNone
        bounce.call({
            callback(result)
            callback = {}
            FlowCore.removeListener("onResume", resumeListener)
        }, if (withDelay) 5000L else 0L)
    }

    private fun share(message: String?, url: String?, bitmap: Bitmap?, shareToTimeline: Boolean) {
        val wxWebPage = WXWebpageObject()
        wxWebPage.webpageUrl = url
        val msg = WXMediaMessage(wxWebPage)
        msg.title = message
        msg.description = message

        msg.mediaObject = wxWebPage
        bitmap?.also {
            val thumbBmp = Bitmap.createScaledBitmap(it,
                it.downscaleTo(WeChatCore.THUMB_SIZE).x,
                it.downscaleTo(WeChatCore.THUMB_SIZE).y,
                true)
            // The source bitmap is recycled here, unless scaling returned it as it was, and must not
            // be used after scaling.
            if (thumbBmp !== it) it.recycle()
            msg.thumbData = MediaUtils.toByteArray(thumbBmp)
        }
        val req = SendMessageToWX.Req()
        // The current time in milliseconds gives each request its own transaction string.
        req.transaction = "webpage${System.currentTimeMillis()}"
        req.message = msg
        // True posts to the timeline; false sends to a chat session.
        req.scene = if (shareToTimeline) SendMessageToWX.Req.WXSceneTimeline
        else
            SendMessageToWX.Req.WXSceneSession
        WeChatCore.api!!.sendReq(req)
    }

    /**
     * Fits the bitmap's aspect ratio into a size box. With size 100, a 400x200 bitmap gives ratio
     * 2 and a 100x50 result; 200x400 gives 50x100. A square has ratio 1, so it takes the else
     * branch and gets 100x100.
     */
    private fun Bitmap.downscaleTo(size: Int): Point {
        val ratio = width.toFloat() / height.toFloat()
        val p = Point()
        if (ratio > 1) {
            p.x = size
            p.y = (size / ratio).toInt()
        } else {
            p.x = (size * ratio).toInt()
            p.y = size
        }
        return p
    }

    private fun willMakeCall() {
        FlowCore.addListener("onResume", resumeListener)
    }
}
