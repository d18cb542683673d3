/*
 * Sets up the Facebook module. It holds the one CallbackManager shared by login and share,
 * registers FacebookApi as the login callback, and adds FacebookApi to SocialCore. Registration
 * happens at once if the SDK is already initialized; otherwise it happens in the callback that
 * sdkInitialize runs when it finishes.
 */
package com.allatra.facebook

import android.app.Application
import com.facebook.CallbackManager
import com.facebook.FacebookSdk
import com.facebook.login.LoginManager
import com.allatra.commons.appContext
import com.allatra.commons.engine.Bridge
import com.allatra.social.SocialCore

object FacebookCore {
    val callbackManager: CallbackManager = CallbackManager.Factory.create()
}

fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) {
    if (FacebookSdk.isInitialized()) {
        LoginManager.getInstance().registerCallback(FacebookCore.callbackManager, FacebookApi)
    } else {
        // The client token is set before sdkInitialize is called.
        FacebookSdk.setClientToken(appContext.getString(R.string.facebook_client_token))
        FacebookSdk.sdkInitialize(appContext) {
            LoginManager.getInstance().registerCallback(FacebookCore.callbackManager, FacebookApi)
        }
    }
    SocialCore.addService(FacebookApi)
}

/**
 * This module exposes no bridge.
 */
fun getBridge(): Bridge? = null
