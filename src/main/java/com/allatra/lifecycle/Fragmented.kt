/*
 * Gives FragmentedActivityHelper its host's fragment manager and the container id fragments are
 * added to.
 */
package com.allatra.lifecycle

import androidx.fragment.app.FragmentManager

interface Fragmented {
    val fragmentRootId: Int
    val fragmentedActivityHelper: FragmentedActivityHelper
    fun getSupportFragmentManager(): FragmentManager
}
