package com.allatra.network.exceptions

/**
 * A failed request; errorCode is the HTTP status, or -1 when there is none.
 */
open class NetworkException(val errorCode: Int, message: String = errorCode.toString()) : Exception(message)
