/*
 * Abstract load request fixed to type "empty" and player id -1, with callback names each subclass
 * supplies.
 */
package com.allatra.media.dto

abstract class LoadDTO : BaseMediaDTO("empty", -1) {
    abstract fun isNotEmpty(): Boolean
    abstract val progressCallback: String?
    abstract val loadFinishCallback: String?
    abstract val finishCallback: String?
}
