/*
 * Shows an inflated splash layout while Flutter starts, shifts its container below the status bar,
 * then fades it out over 500 ms before handing over. createSplashView must run first because it
 * sets splash, which initUI and transitionToFlutter both read.
 */
package com.allatra.flutterwrapper

import android.os.Bundle
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout

import com.allatra.flutterwrapper.util.AnimationEndListener
import com.allatra.ui.utils.getStatusBarHeight

import io.flutter.embedding.android.SplashScreen

class QFlutterSplash : SplashScreen {

    lateinit var splash: View

    override fun createSplashView(context: Context, savedInstanceState: Bundle?): View {
        splash = LayoutInflater.from(context).inflate(R.layout.flutter_splash, null, false)
        initUI()

        return splash
    }

    override fun transitionToFlutter(onTransitionComplete: Runnable) {
        splash
            .animate()
            .alpha(0f)
            .setDuration(500)
            .setListener(AnimationEndListener { onTransitionComplete.run() })
            .start()
    }

    private fun initUI() {
        val statusBarContainer = splash.findViewById<View>(R.id.splashContainer)
        // Assumes the container's parent is a FrameLayout; otherwise this cast throws.
        val statusBarParams = statusBarContainer.layoutParams as FrameLayout.LayoutParams
        statusBarParams.topMargin = getStatusBarHeight()
        // Reassigned so the view picks up the new margin on its next layout.
        statusBarContainer.layoutParams = statusBarParams
    }
}
