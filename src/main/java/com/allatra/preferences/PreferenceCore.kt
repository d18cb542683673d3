/*
 * Module entry points: init is a no-op, getBridge hands out the PreferenceBridge object, and
 * getPrefs resolves SharedPreferences through appContext.
 */
package com.allatra.preferences

import android.app.Application
import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import com.allatra.commons.appContext
import com.allatra.commons.engine.Bridge

fun init(application: Application, isDebug: Boolean, params: Map<String, Any>) {}

fun getBridge(): Bridge = PreferenceBridge

/**
 * This is the app-wide default file, and every PreferenceBridge read and write goes through it.
 */
fun getPrefs(): SharedPreferences = PreferenceManager.getDefaultSharedPreferences(appContext)

fun getPrefs(prefsName: String): SharedPreferences = appContext.getSharedPreferences(prefsName, Context.MODE_PRIVATE)
