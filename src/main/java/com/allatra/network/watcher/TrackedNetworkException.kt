/*
 * A NetworkException that also carries a task id; the message defaults to the code as text, so
 * code 404 gives "404".
 */
package com.allatra.network.watcher

import com.allatra.network.exceptions.NetworkException

class TrackedNetworkException(errorCode: Int, message: String = errorCode.toString(), val taskId: Int) :
    NetworkException(errorCode, message)
