/*
 * Shared string constants: keys for values carried in intents and results, and the names of events
 * dispatched to the flow layer, such as the launcher-intent event that prepareLauncherIntent
 * sends.
 */
package com.allatra.lifecycle

const val INTENT_DATA = "intentData"
const val REQUEST_CODE = "requestCode"
const val RESULT_CODE = "resultCode"
const val ACTIVITY_TYPE = "activityType"

/**
 * Event names are plain strings, so a handler matches on the text value, not on the constant's
 * name.
 */
const val FlowEventOnPause = "onPause"
const val FlowEventOnResume = "onResume"
const val FlowEventOnDestroy = "onDestroy"
const val FLowEventOnPrepareLauncherIntent = "onPrepareLauncherIntent"
const val FlowEventOnWillClose = "onWillClose"
const val FlowEventOnActivityResult = "onActivityResult"
const val FlowEventOnIntentReceived = "onIntentReceived"
const val FlowEventOnActivityTaskDone = "onActivityTaskDone"
const val FlowEventOnWillRestart = "onWillRestart"
