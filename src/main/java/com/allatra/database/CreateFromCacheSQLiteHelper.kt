package com.allatra.database

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteOpenHelper
import com.allatra.commons.appContext
import com.allatra.commons.utils.IOUtils
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream

abstract class CreateFromCacheSQLiteHelper(name: String, factory: SQLiteDatabase.CursorFactory?, version: Int) : SQLiteOpenHelper(appContext, name, factory, version) {

    abstract val DBName: String

    abstract val DBPath: String

    fun createDataBase() {
        if (checkDataBase()) {
            // do nothing - database already exist
        } else {
            // By calling this method and empty database will be created into the default system path
            // of your application so we are going to be able to overwrite that database with our database.
            // It is closed first, so no open connection or write-ahead log keeps the empty one.
            this.readableDatabase.close()

            try {

                copyDataBase()

            } catch (e: IOException) {

                File(DBPath).delete()
                throw RuntimeException("Error copying database", e)

            }

        }
    }

    /**
     * Check if the database already exist to avoid re-copying the file each time you open the application.
     * @return true if it exists, false if it doesn't
     */
    private fun checkDataBase(): Boolean {
        var db: SQLiteDatabase? = null

        try {
            val fileInfo = File(DBPath)

            if (fileInfo.exists()) {
                db = SQLiteDatabase.openDatabase(DBPath, null, SQLiteDatabase.OPEN_READWRITE)
            }

        } catch (e: SQLiteException) {
            //database does't exist yet.
        } finally {
            IOUtils.closeQuietly(db)
        }

        return null != db
    }

    /**
     * Copies your database from your local assets-folder to the just created empty database in the
     * system folder, from where it can be accessed and handled.
     * This is done by transferring byte stream.
     */
    @Throws(IOException::class)
    private fun copyDataBase() {
        //Open your local db as the input stream
        var myOutput: OutputStream? = null
        var myInput: InputStream? = null
        var buffer: ByteArray
        var length: Int

        try {

            myInput = appContext.assets.open(DBName)
            val outFileName = DBPath
            myOutput = FileOutputStream(outFileName)

            buffer = ByteArray(1024)
            while (true) {
                length = myInput.read(buffer)
                if (length <= 0) break
                myOutput.write(buffer, 0, length)
            }
            myOutput.flush()
        } finally {
            IOUtils.closeQuietly(myOutput)
            IOUtils.closeQuietly(myInput)
        }
    }

    /**
     * Remove database file
     */
    @Throws(IOException::class)
    fun dropDataBase() {
        if (!checkDataBase()) {
            return
        }

        close()

        val result = File(DBPath).delete()

        if (!result) {
            throw IOException("Can't delete database file!")
        }
    }
}
