/*
 * Provides login and sharing through the Facebook SDK. Login saves the caller's callback,
 * subscribes to FlowCore's "onActivityResult" events so that activity results reach the shared
 * callbackManager, and starts the SDK login. The SDK then calls this object's onSuccess, onCancel
 * or onError, which unsubscribe. On success the user's name is first fetched with a Graph "me"
 * request, and then the result is passed to the saved callback as JSON. Sharing uses the same
 * subscribe, forward and unsubscribe pattern with its own ShareDialog callback.
 */
package com.allatra.facebook

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.facebook.AccessToken
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import com.facebook.share.Sharer
import com.facebook.share.internal.ShareFeedContent
import com.facebook.share.widget.ShareDialog
import com.allatra.commons.bridge.dto.ErrorDTO
import com.allatra.commons.flow.FlowCore
import com.allatra.commons.utils.StorageUtils
import com.allatra.facebook.dto.FBLoginResponseDTO
import com.allatra.facebook.dto.FBTokenDTO
import com.allatra.facebook.dto.FBUserProfileDTO
import com.allatra.social.ResponseCode
import com.allatra.social.SocialApi
import com.allatra.social.pojo.LoginDTO
import com.allatra.social.pojo.ShareDTO

object FacebookApi : SocialApi, FacebookCallback<LoginResult> {

    override val name: String = "facebook"

    /**
     * Read on each call, so isLoggedIn follows logins and logouts.
     */
    private val loggedIn get() = isTokenAvailable()

    /**
     * One stored reference, so that addListener and removeListener receive the same object.
     */
    private val activityResultListener = ::onActivityResult

    /**
     * Only the latest login's callback is kept; a new login replaces it, and it is not cleared
     * after reporting.
     */
    private var loginCallback: ((String) -> Unit)? = null

    override fun canLogin() = true

    override fun canShare() = true

    override fun isLoggedIn() = loggedIn

    override fun login(activity: Activity, loginDTO: LoginDTO, callback: (String) -> Unit) {
        login(activity, loginDTO.facebookPermissions, callback)
    }

    override fun logout() {
        LoginManager.getInstance().logOut()
    }

    override fun share(activity: Activity, dto: ShareDTO, callback: (String) -> Unit) {
        // The dialog's result comes back through onActivityResult, answering the callback once.
        FlowCore.addListener("onActivityResult", activityResultListener)
        // Each of the three share outcomes goes through here, so the listener is removed before
        // the caller hears the result.
        val onShared = { result: ErrorDTO ->
            FlowCore.removeListener("onActivityResult", activityResultListener)
            callback(StorageUtils.toJson(result))
        }
        ShareFeedContent
                .Builder()
                .apply {
                    // Without a link, the content is built with no link set.
                    dto.link?.let { setLink(it) }
                    ShareDialog(activity).apply {
                        registerCallback(FacebookCore.callbackManager, object : FacebookCallback<Sharer.Result> {
                            override fun onSuccess(result: Sharer.Result) = onShared(ErrorDTO(ResponseCode.ResponseCodeSuccess, null))
                            override fun onCancel() = onShared(ErrorDTO(ResponseCode.ResponseCodeCancel, null))
                            override fun onError(error: FacebookException) = onShared(ErrorDTO(ResponseCode.ResponseCodeError, error.localizedMessage))
                        })
                    }.show(build(), ShareDialog.Mode.AUTOMATIC)
                }
    }

    /**
     * Result codes: 0 for success with the token, -1 for cancel, 1 for an SDK error.
     */
    override fun onSuccess(result: LoginResult) {
        onLoginCompleted(FBLoginResponseDTO(
                code = 0,
                token = FBTokenDTO(result.accessToken)
        ))
    }

    override fun onCancel() {
        onLoginCompleted(FBLoginResponseDTO(
                code = -1
        ))
    }

    override fun onError(exception: FacebookException) {
        onLoginCompleted(FBLoginResponseDTO(
                code = 1,
                errorMessage = exception.localizedMessage
        ))
    }

    private fun login(activity: Activity, permissions: List<String>, callback: (String) -> Unit) {
        loginCallback = callback
        FlowCore.addListener("onActivityResult", activityResultListener)
        LoginManager.getInstance().logInWithReadPermissions(activity, permissions)
    }

    /**
     * A missing token gives false; a present token counts only while it is not expired.
     */
    private fun isTokenAvailable() =
            AccessToken.getCurrentAccessToken()?.isExpired?.not() ?: false

    /**
     * Asks only for the id and name fields. If the response is null, nothing is reported and the
     * saved callback is not called.
     */
    private fun getUserProfile(dto: FBLoginResponseDTO) {
        GraphRequest
                .newMeRequest(AccessToken.getCurrentAccessToken()) { _, response ->
                    if (response != null) {
                        onUserProfileReceived(dto, response)
                    }
                }
                .apply {
                    parameters = Bundle().apply {
                        putString("fields", "id,name")
                    }
                    executeAsync()
                }
    }

    /**
     * Expects requestCode, resultCode and intentData with exactly these types; a null map, a
     * missing key or another type throws. It always returns false.
     */
    internal fun onActivityResult(params: Map<String, Any>?): Boolean {
        val requestCode = params!!["requestCode"] as Int
        val resultCode = params["resultCode"] as Int
        val data = params["intentData"] as Intent
        FacebookCore.callbackManager.onActivityResult(requestCode, resultCode, data)
        return false
    }

    /**
     * Unsubscribes first, then only code 0 goes on to the profile fetch; cancel and error are
     * reported at once.
     */
    private fun onLoginCompleted(dto: FBLoginResponseDTO) {
        FlowCore.removeListener("onActivityResult", activityResultListener)
        if (0 == dto.code)
            getUserProfile(dto)
        else
            reportLoginResult(dto)
    }

    private fun onUserProfileReceived(dto: FBLoginResponseDTO, response: GraphResponse) {
        if (response.error == null) {
            // On success the name is read from the raw Graph JSON, and code stays 0.
            dto.userName = StorageUtils.fromJson(response.rawResponse, FBUserProfileDTO::class.java).name
        } else {
            // A Graph error turns the login into code 1 with Graph's message, even though the SDK
            // login itself succeeded.
            dto.code = 1
            dto.errorMessage = response.error!!.errorMessage
        }
        reportLoginResult(dto)
    }

    private fun reportLoginResult(dto: FBLoginResponseDTO) {
        loginCallback?.invoke(StorageUtils.toJson(dto))
    }
}
