/*
 * Exposes DatabaseBridge as this package's Bridge; init accepts its arguments but does nothing.
 */
@file:JvmName("DatabaseCoreKt")

package com.allatra.database

import android.app.Application
import com.allatra.commons.engine.Bridge

fun getBridge(): Bridge {
    return DatabaseBridge
}

fun init(application: Application, isDebug: Boolean, params: Map<String, Any?>) {

}
