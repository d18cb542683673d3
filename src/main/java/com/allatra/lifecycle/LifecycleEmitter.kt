/*
 * Contract for activities that expose a lifecycle helper and can replace themselves.
 */
package com.allatra.lifecycle

import android.content.Intent

interface LifecycleEmitter {
    val lifecycleActivityHelper: LifecycleActivityHelper
    /**
     * Returning false makes openActivity start the intent for result.
     */
    fun onReplaceActivity(intent: Intent): Boolean
}
