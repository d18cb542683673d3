/*
 * Runtime exception with an integer code, which defaultExceptionHandler copies into the reported
 * ErrorDTO's errorCode.
 */
package com.allatra.commons.engine

open class CodedException(val code: Int, message: String) : RuntimeException(message)
