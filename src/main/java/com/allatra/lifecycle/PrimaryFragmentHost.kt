/*
 * A fragmented host that owns a helper for pushing primary fragments.
 */
package com.allatra.lifecycle

interface PrimaryFragmentHost : Fragmented {
    val primaryFragmentHostHelper: PrimaryFragmentHostHelper
}
