/*
 * Module hooks: an empty init, the bridge accessor and the media request code constant.
 */
@file:JvmName("ImagePickerCoreKt")

package com.allatra.image

import android.app.Application

import com.allatra.commons.engine.Bridge

fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) {}

fun getBridge(): Bridge = ImagePickerBridge

const val MEDIA_REQUEST_CODE = 101
