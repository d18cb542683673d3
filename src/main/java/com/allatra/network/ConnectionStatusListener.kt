/*
 * Reports network availability. On API 24 and above it reads from an InstantNetworkListener; below
 * that it reads ConnectivityManager's active network info. isAvailable feeds a polling flow.
 */
package com.allatra.network

import android.content.Context.CONNECTIVITY_SERVICE
import android.net.ConnectivityManager
import android.os.Build

import com.allatra.commons.appContext

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class ConnectionStatusListener {

    private var networkListener: InstantNetworkListener? = null

    // Polls the connection state and emits only on changes.
    val connectionFlow: Flow<Boolean> = flow {
        // Each collector runs its own loop starting from false, so nothing is emitted while
        // offline. The first value is true, once a network appears.
        var lastAvailable = false

        while (true) {
            val available = isAvailable()

            if (available != lastAvailable) {
                emit(available)

                lastAvailable = available
            }

            // The loop never ends by itself; cancelling the collector stops it at this suspending
            // delay.
            delay(3000)
        }
    }

    init {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            networkListener = InstantNetworkListener()
        }
    }

    fun isAvailable(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // The !! relies on init having created the listener under the same SDK check.
            networkListener!!.available
        } else
            isAvailablePre24()
    }

    private fun isAvailablePre24(): Boolean {
        val cm = appContext.getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val activeNetwork = cm.activeNetworkInfo
        return activeNetwork?.isConnectedOrConnecting == true
    }
}
