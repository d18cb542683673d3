/*
 * Builds the default intent for launching a Flutter screen from a context.
 */
package com.allatra.flutterwrapper

import android.content.Context
import android.content.Intent

fun createDefaultFlutterIntent(launchContext: Context): Intent =
    AllatraEngineIntentBuilder().build(launchContext)
