/*
 * Builds a javascript: URL that calls NativeBridge.resultForCallback with the callback and the
 * comma-joined params placed inside array brackets.
 */
package com.allatra.commons.engine

private const val SCRIPT = "javascript:NativeBridge.resultForCallback(%s,[%s])"

fun arrayToScript(callback: String, params: Array<out String>?): String {
    var paramStr = ""
    if (params != null && params.isNotEmpty()) {
        for (i in params.indices) {
            paramStr = paramStr + params[i]
            if (i != params.size - 1) {
                paramStr = "$paramStr,"
            }
        }
    }
    // Params are inserted verbatim, so callback "7" with params 1 and "a" gives
    // resultForCallback(7,[1,"a"]). Null or empty params give [].
    return String.format(SCRIPT, callback, paramStr)
}
