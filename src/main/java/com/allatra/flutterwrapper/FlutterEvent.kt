/*
 * Holds string keys for flow events about Flutter engines and fragments.
 */
package com.allatra.flutterwrapper

const val FlutterEngineParentHashKey = "flowParamEngineId"
const val FlowEventOnFlutterFragmentDetached = "OnFlutterFragmentDetached"
