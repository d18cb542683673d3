package com.allatra.ui.utils

import android.graphics.Bitmap
import android.graphics.Canvas
import android.util.Base64
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import com.allatra.commons.appContext
import com.allatra.ui.UICore
import java.io.ByteArrayOutputStream

suspend fun getScreenshot(): String {
    val screenManager = UICore.getCurrentScreenManager()
    val view = screenManager.root

    // The root must already be laid out, because a zero width or height makes createBitmap throw.
    // Views are drawn on the main thread only.
    val bitmap = withContext(Dispatchers.Main) {
        Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888).also { view.rootView.draw(Canvas(it)) }
    }

    val stream = ByteArrayOutputStream()
    bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream)

    // NO_WRAP returns the PNG as one Base64 line with no inserted line breaks.
    return Base64.encodeToString(stream.toByteArray(), Base64.NO_WRAP)
}

fun getStatusBarHeight(): Int {
    val resourceId = appContext.resources.getIdentifier("status_bar_height", "dimen", "android")
    // Returns 0 when the platform dimen is not found.
    return if (resourceId > 0) appContext.resources.getDimensionPixelSize(resourceId) else 0
}
