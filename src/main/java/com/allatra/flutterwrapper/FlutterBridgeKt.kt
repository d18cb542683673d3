/*
 * Constants shared by the Flutter bridge, including the main engine id.
 */
package com.allatra.flutterwrapper

internal const val FLUTTER_MAIN_PARENT_HASH = "main"
internal const val FLUTTER_ACTIVITY_IDENTIFIER = ""
internal const val FLUTTER_REQUEST_CODE = 600
