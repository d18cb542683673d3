/*
 * Shared preference key and activity request codes for file and camera choosers.
 */
@file:JvmName("AllatraActivityHelperKt")

package com.allatra.activity

const val URL_PARAMS_KEY = "urlParams"
const val REQUEST_CODE_FILE_CHOOSER = 103
const val REQUEST_CODE_CAMERA_CHOOSER = 104
