/*
 * Builds the broadcast Intent that asks the launcher package for the device serial number and the
 * IntentFilter for the reply, which arrives on a different action, and reads the serial from that
 * reply.
 */
package com.allatra.device.utils

import android.content.Intent
import android.content.IntentFilter

private const val EXTRA_DEVICE_SERIAL_NUMBER = "device_sn"
private const val GET_DEVICE_SERIAL_NUMBER_ACTION = "com.linspirer.edu.getdevicesn"
private const val OBTAIN_DEVICE_SERIAL_NUMBER_ACTION = "com.android.laucher3.mdm.obtaindevicesn"

fun createGetSerialNumberBroadcastIntent() =
        Intent(GET_DEVICE_SERIAL_NUMBER_ACTION).setPackage("com.android.launcher3")

fun createObtainSerialNumberIntentFilter() =
        IntentFilter(OBTAIN_DEVICE_SERIAL_NUMBER_ACTION)

/**
 * Returns null when the received Intent has no such string extra.
 */
fun getSerialNumberFromReceivedIntent(intent: Intent) =
        intent.getStringExtra(EXTRA_DEVICE_SERIAL_NUMBER)
