/*
 * Holds a single shared QasarAPI, created the first time QasarCore is accessed.
 */
package com.allatra.qasarlegacy

object QasarCore {
    val qasarAPI: QasarAPI = QasarAPI()
}
