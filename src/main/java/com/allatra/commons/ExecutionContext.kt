/*
 * Keeps base URLs as a stack: the newest added is read and removed first.
 */
package com.allatra.commons

import java.util.LinkedList

class ExecutionContext {
    var baseUrls: MutableList<String> = LinkedList<String>()

    fun getBaseUrl() = baseUrls.last()

    fun addBaseUrl(baseUrl: String) = baseUrls.add(baseUrl)

    fun removeBaseUrl() = baseUrls.removeAt(baseUrls.lastIndex)
}
