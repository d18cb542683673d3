/*
 * Defines the flow event name string constant "onSetupStatusBar".
 */
package com.allatra.ui.flow

const val FlowEventOnSetupStatusBar = "onSetupStatusBar"
