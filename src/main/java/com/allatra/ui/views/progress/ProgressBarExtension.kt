/*
 * Sets progress with animation on API 24 and newer, and without animation on older versions.
 */
package com.allatra.ui.views.progress

import android.os.Build
import android.widget.ProgressBar

fun ProgressBar.setProgressCompat(progress: Int, animate: Boolean) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        setProgress(progress, animate)
    }
    else {
        setProgress(progress)
    }
}
