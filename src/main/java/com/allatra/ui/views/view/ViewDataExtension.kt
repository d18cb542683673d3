/*
 * Fills a null type, child list or event map with defaults and keeps any value already set.
 */
package com.allatra.ui.views.view

fun ViewData.postInit() {
    if (this.type == null) {
        this.type = "view"
    }
    if (this.childViews == null) {
        this.childViews = ArrayList()
    }
    if (this.eventMap == null) {
        this.eventMap = HashMap()
    }
}
