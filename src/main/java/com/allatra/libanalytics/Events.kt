/*
 * Event names for assertions, errors and network errors.
 */
package com.allatra.libanalytics

const val onAssertion = "AssertionOccurred"
const val onError = "Error"
const val onNetworkError = "NetworkError"
