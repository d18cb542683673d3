/*
 * Tracks whether a default network exists, for any thread to read through available. The
 * constructor seeds the flag once from the current network state and then registers for
 * default-network callbacks, which keep it current until the app process ends.
 */
package com.allatra.network

import android.content.Context.CONNECTIVITY_SERVICE
import android.net.ConnectivityManager
import android.net.Network
import com.allatra.commons.appContext

/**
 * Keeps the state of the default network up to date from the system's callbacks (API 24+).
 */
class InstantNetworkListener : ConnectivityManager.NetworkCallback() {
    /**
     * The system delivers the callbacks on its own thread, so readers need the volatile write.
     */
    @Volatile
    var available: Boolean = false
        private set

    init {
        val cm = appContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        @Suppress("DEPRECATION")
        available = cm.activeNetworkInfo?.isConnected == true
        // The read comes first: registering delivers onAvailable at once when a default network
        // exists, so a stale false from the read is corrected.
        cm.registerDefaultNetworkCallback(this)
    }

    override fun onAvailable(network: Network) {
        available = true
    }

    override fun onLost(network: Network) {
        available = false
    }
}
