/*
 * Exposes JavaScript-callable methods on a WebView bridge and turns each call into a Message on
 * the shared drawingHandler, so the work is done there and not on the thread that WebView uses for
 * bridge calls. Each message carries an operation code as what, the drawing API id in arg1, an
 * optional second int in arg2 and the raw JSON string as obj. createDrawingAPI hands out the ids
 * that JavaScript passes back as id in later calls. doWhenReady is the one method that parses its
 * JSON before sending, and onClickHandled sends no payload.
 */
package com.allatra.drawing

import android.webkit.JavascriptInterface
import com.allatra.commons.engine.Bridge
import org.json.JSONException
import org.json.JSONObject
import timber.log.Timber

object DrawingBridge : Bridge {

    //drawingAPI
    private var mDrawingAPICounter = 0

    override fun name() = "DrawingBridge"

    @JavascriptInterface
    fun runAction(id: Int, jsonString: String) {
        println("runAction: $jsonString")
        Timber.d("runAction $jsonString")
        // arg2 is 0 here and in every other method except createLayout2, which is the only one
        // with a second int to carry.
        drawingHandler.sendMessage(drawingHandler.obtainMessage(DrawingHandler.RUN_ACTION_ON_TARGET, id, 0, jsonString))
    }

    @JavascriptInterface
    fun removeAllActions(id: Int, jsonString: String) {
        Timber.d("removeAllActions $jsonString")
        drawingHandler.sendMessage(drawingHandler.obtainMessage(DrawingHandler.REMOVE_ALL_ACTION_FROM_MANAGER, id, 0, jsonString))
    }


    @JavascriptInterface
    fun removeAction(id: Int, jsonString: String?) {
        Timber.d("removeAction $jsonString")
        drawingHandler.sendMessage(drawingHandler.obtainMessage(DrawingHandler.REMOVE_ACTION_FROM_TARGET, id, 0, jsonString))
    }


    @JavascriptInterface
    fun associateWithTarget(id: Int, jsonString: String?) {
        Timber.d("associateWithTarget $jsonString")
        drawingHandler.sendMessage(drawingHandler.obtainMessage(DrawingHandler.ASSOCIATE_MANAGER_WITH_VIEW, id, 0, jsonString))
    }


    @JavascriptInterface
    fun setSpeedWithActionId(jsonString: String?) {
        Timber.d("setSpeedWithActionId $jsonString")
        drawingHandler.sendMessage(drawingHandler.obtainMessage(DrawingHandler.SET_SPEED_BY_ACTION_ID, 0, 0, jsonString))
    }


    @JavascriptInterface
    fun createDrawingAPI(jsonString: String?): Int {
        Timber.d("createDrawingAPI $jsonString")
        // Post-increment returns the old value, so the first call gets 0 and the second gets 1.
        // The same value goes into arg1 and back to JavaScript, so both sides refer to the new API
        // by one id.
        val result = mDrawingAPICounter++

        drawingHandler.sendMessage(drawingHandler.obtainMessage(DrawingHandler.DRAWING_CREATE_API, result, 0, jsonString))
        return result
    }


    @JavascriptInterface
    fun drawView(id: Int, jsonString: String?) {
        Timber.d("drawView $jsonString")
        drawingHandler.sendMessage(drawingHandler.obtainMessage(DrawingHandler.DRAWING_DRAW_VIEW, id, 0, jsonString))
    }


    @JavascriptInterface
    fun drawViews(id: Int, jsonString: String?) {
        Timber.d("drawViews $jsonString")
        drawingHandler.sendMessage(drawingHandler.obtainMessage(DrawingHandler.DRAWING_DRAW_VIEWS, id, 0, jsonString))
    }


    @JavascriptInterface
    fun removeView(id: Int, jsonString: String?) {
        Timber.d("removeView $jsonString")
        drawingHandler.sendMessage(drawingHandler.obtainMessage(DrawingHandler.DRAWING_REMOVE_VIEW, id, 0, jsonString))
    }

    @JavascriptInterface
    fun removeViews(id: Int, jsonString: String?) {
        Timber.d("removeViews $jsonString")
        drawingHandler.sendMessage(drawingHandler.obtainMessage(DrawingHandler.DRAWING_REMOVE_VIEWS, id, 0, jsonString))
    }

    @JavascriptInterface
    fun onClickHandled() {
        // Carries only the what code, with no id and no JSON.
        drawingHandler.sendMessage(drawingHandler.obtainMessage(DrawingHandler.DRAWING_CLICK_HANDLED))
    }

    /**
     * There is no id parameter, so arg1 is 0 and the JSON's apiId names the API.
     */
    @JavascriptInterface
    fun destroy(jsonString: String) {
        Timber.d("destroy $jsonString")
        drawingHandler.sendMessage(drawingHandler.obtainMessage(DrawingHandler.DRAWING_DESTROY, 0, 0, jsonString))
    }

    @JavascriptInterface
    fun doWhenReady(jsonString: String) {
        Timber.d("doWhenReady $jsonString")
        // Unlike the other methods, this one sends a parsed JSONObject as obj. Malformed JSON is
        // only printed, and no message is sent.
        try {
            val obj = JSONObject(jsonString)
            drawingHandler.sendMessage(drawingHandler.obtainMessage(DrawingHandler.DRAWING_CALLBACK, obj))
        } catch (e: JSONException) {
            e.printStackTrace()
        }
    }

    @JavascriptInterface
    fun createLayout2(id: Int, layoutId: Int, jsonString: String?) {
        Timber.d("createLayout2 $jsonString")
        // layoutId travels in arg2, the one place where arg2 is not 0.
        drawingHandler.sendMessage(drawingHandler.obtainMessage(DrawingHandler.DRAWING_CREATE_LAYOUT2, id, layoutId, jsonString))
    }
}
