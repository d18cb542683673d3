/*
 * Routes primary fragments through the host's fragmented activity helper. Pushing adds one as a UI
 * component, and a back press goes to the top fragment. It keeps no state beyond the host
 * reference.
 */
package com.allatra.lifecycle

import androidx.fragment.app.Fragment

import com.allatra.commons.utils.assertions.Assertions

class PrimaryFragmentHostHelper(val primaryFragmentHost: PrimaryFragmentHost) {

    fun pushPrimaryFragment(primaryFragment: PrimaryFragment) {
        // Every PrimaryFragment passed here must also be a Fragment, or the cast throws
        // ClassCastException.
        primaryFragmentHost.fragmentedActivityHelper.pushUIComponent(primaryFragment as Fragment, 0, 0, true)
    }

    fun onTopPrimaryFragmentBackPressed() {
        val fragment = primaryFragmentHost.fragmentedActivityHelper.peekTopFragment()
        // When the top is not a PrimaryFragment, the back press is dropped, and the message shows
        // whether the host holds any PrimaryFragment at all.
        if (fragment is PrimaryFragment) {
            fragment.onBackPressed()
        } else {
            Assertions.fail("top fragment is not an PrimaryFragment instance! does host contains primary fragments? - " + primaryFragmentHost.fragmentedActivityHelper.containsInstanceOf(PrimaryFragment::class.java))
        }
    }
}
