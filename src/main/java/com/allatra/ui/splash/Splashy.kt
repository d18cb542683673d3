package com.allatra.ui.splash

/**
 * Implemented by screens that can expose a splash helper; null means none.
 */
interface Splashy {
    fun getSplashHelper(): SplashActivityHelper?
}
