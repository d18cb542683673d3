package com.allatra.drawing.activityhelper

/**
 * Implemented by activities that host drawing.
 */
interface DrawingActivity {
    val drawingActivityHelper: DrawingActivityHelper
}
