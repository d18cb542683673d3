package com.allatra.activity

/**
 * Intent key for the URL to load; AllatraApp sets it to a "flutter:" address.
 */
const val PLAY_URL = "PlayURL"
const val DESTROY_CALLBACK = "destroyCallback"
const val FORCE_LANDSCAPE = "forceLandscape"
