/*
 * Contract for building a View of a named viewType from ViewData of a declared class.
 */
package com.allatra.ui.external

import android.content.Context
import android.view.View
import com.allatra.ui.views.view.ViewData

interface ExternalViewFactory {
    val viewType: String
    val dataType: Class<out ViewData>
    fun createView(context: Context, data: ViewData): View
}
