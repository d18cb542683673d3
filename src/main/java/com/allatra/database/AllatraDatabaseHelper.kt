/*
 * Points the cache-based SQLite helper at the app's database file by name and full path; onCreate
 * and onUpgrade are empty, so no schema SQL runs here.
 */
package com.allatra.database

import android.database.sqlite.SQLiteDatabase
import com.allatra.commons.getAppContext

class AllatraDatabaseHelper : CreateFromCacheSQLiteHelper(DATABASE_NAME, null, 1) {
    override val DBPath: String
        get() = getAppContext().getDatabasePath(DATABASE_NAME).absolutePath

    override val DBName: String
        get() = DATABASE_NAME

    override fun onCreate(db: SQLiteDatabase) {
    }

    override fun onUpgrade(db: SQLiteDatabase, oldVersion: Int, newVersion: Int) {
    }
}
