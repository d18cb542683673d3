package com.allatra.drawing.activityhelper

/**
 * Implemented by activities that host drawing. The helper may be null.
 */
interface DrawingActivity {
    fun getDrawingActivityHelper(): DrawingActivityHelper?
}
