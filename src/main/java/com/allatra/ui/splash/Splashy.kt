package com.allatra.ui.splash

/**
 * Implemented by screens that expose a splash helper.
 */
interface Splashy {
    val splashHelper: SplashActivityHelper
}
