/*
 * Contract for a fragment that handles back presses when it is on top.
 */
package com.allatra.lifecycle

interface PrimaryFragment {
    fun onBackPressed()
}
