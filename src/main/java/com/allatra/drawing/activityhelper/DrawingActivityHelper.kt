package com.allatra.drawing.activityhelper

import android.util.SparseArray
import android.webkit.WebView
import com.allatra.drawing.director.Director
import com.allatra.drawing.platformapi.drawingapi.DrawingAPI

/**
 * The drawing state of one activity: the WebView whose script draws, the Director that runs the
 * actions, and the drawing APIs by id.
 */
class DrawingActivityHelper {
    private var webView: WebView? = null
    private var director: Director? = null
    private val drawingAPIMap = SparseArray<DrawingAPI>()

    /**
     * Called on the main thread, where the Director then posts its updates.
     */
    fun initialize(webView: WebView) {
        this.webView = webView
        director = Director().also { it.start() }
    }

    fun releaseResources() {
        director?.release()
        for (i in 0 until drawingAPIMap.size()) drawingAPIMap.valueAt(i).destroy()
        drawingAPIMap.clear()
    }

    fun getWebView(): WebView? = webView

    fun getDrawingAPIMap(): SparseArray<DrawingAPI> = drawingAPIMap

    fun getDirector(): Director? = director
}
