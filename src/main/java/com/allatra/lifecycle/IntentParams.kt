/*
 * Intent extra key for the JSON payload, plus a launch type value.
 */
package com.allatra.lifecycle

const val INTENT_JSON = "json"

const val LAUNCH_TYPE_REPLACE = "replaceSelf"
