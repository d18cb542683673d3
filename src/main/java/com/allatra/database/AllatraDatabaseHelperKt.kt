/*
 * Holds the database file name, read once from the app's string resources.
 */
@file:JvmName("AllatraDatabaseHelperKt")

package com.allatra.database

import com.allatra.commons.getAppContext

internal val DATABASE_NAME = getAppContext().getString(R.string.database_name)
private const val DATABASE_VERSION = 1
