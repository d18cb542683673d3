/*
 * Exposes database operations to JavaScript through @JavascriptInterface methods on a singleton
 * bridge. Each data call takes a raw JSON string, logs it, parses it with DBParser into a request
 * DTO, hands the SQL work to DatabaseCore and answers through EngineCore.invokeCallback with that
 * same DTO. These calls launch on GlobalScope with Dispatchers.IO and return their Job at once, so
 * the JavaScript side sees results only through the callback. getLocalDBPath is the exception and
 * answers directly, while purge clears the database as part of the Bridge contract.
 */
package com.allatra.database

import android.database.sqlite.SQLiteException
import android.webkit.JavascriptInterface
import com.allatra.commons.bridge.dto.CallbackDTO
import com.allatra.commons.bridge.dto.ErrorDTO
import com.allatra.commons.engine.Bridge
import com.allatra.commons.engine.EngineCore
import com.allatra.commons.engine.defaultExceptionHandler
import com.allatra.commons.parsing.CommonJSONParser
import com.allatra.commons.parsing.JSONParser
import com.allatra.commons.utils.StorageUtils
import com.allatra.commons.utils.getCallerClass
import com.allatra.commons.utils.getCallerFunc
import com.allatra.database.dto.QueryDTO
import com.allatra.database.dto.SelectDTO
import com.allatra.database.dto.SelectResultDTO
import com.allatra.database.dto.SingleRequestDTO
import com.allatra.database.parser.DBParser
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import timber.log.Timber

object DatabaseBridge : Bridge {
    // ================================================================================================================
    // Overrides
    // ================================================================================================================
    override fun name() = "DatabaseBridge"

    /**
     * Wipes stored data through DatabaseCore; being a suspend function, it must be called from a
     * coroutine.
     */
    override suspend fun purge() {
        DatabaseCore.clearDB()
    }

    // ================================================================================================================
    // JS Interface
    // ================================================================================================================
    @JavascriptInterface
    fun getLocalDBPath(): String {
        // Runs synchronously on the JavaScript caller's thread and returns the path as the method
        // result, unlike the other methods, which answer through callbacks.
        val parser: JSONParser = CommonJSONParser
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}({})")
        parser.fromJson("{}", CallbackDTO::class.java)
        return DatabaseCore.getDatabasePath()
    }

    @JavascriptInterface
    fun dbModify(rawJson: String): Job = GlobalScope.launch(context = Dispatchers.IO + defaultExceptionHandler(rawJson = rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = DBParser.fromJson(rawJson, SingleRequestDTO::class.java)
        DatabaseCore.execSQL(sql = dto.sql)
        EngineCore.invokeCallback(dto, ErrorDTO())
    }

    @JavascriptInterface
    fun dbSelect(rawJson: String): Job = GlobalScope.launch(context = Dispatchers.IO + defaultExceptionHandler(rawJson = rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = DBParser.fromJson(rawJson, SingleRequestDTO::class.java)
        // Rows come back as maps and are wrapped in SelectResultDTO for the callback.
        val content = DatabaseCore.selectSingleAsMaps(sql = dto.sql)
        EngineCore.invokeCallback(dto, SelectResultDTO(result = content))
    }

    @JavascriptInterface
    fun updateOrInsert(rawJson: String): Job = GlobalScope.launch(context = Dispatchers.IO + defaultExceptionHandler(rawJson = rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = DBParser.fromJson(rawJson, QueryDTO::class.java)

        // A true result from DatabaseCore is reported as "1" and false as "0".
        if (DatabaseCore.updateOrInsert(dto)) {
            EngineCore.invokeCallback(dto, "1")
        } else {
            EngineCore.invokeCallback(dto, "0")
        }
    }

    @JavascriptInterface
    fun selectSQL(rawJson: String): Job = GlobalScope.launch(context = Dispatchers.IO + defaultExceptionHandler(rawJson = rawJson)) {
        Timber.tag(getCallerClass()).i("Execute ${getCallerFunc()}($rawJson)")
        val dto = DBParser.fromJson(rawJson, SelectDTO::class.java)

        try {
            // Branch order matters: a non-empty queries list wins even if sql is also set; sql
            // without mapKeyField goes to selectSingleAsList, sql with mapKeyField goes to
            // selectSingleAsMap with that field; with neither, "1" is sent.
            if (!dto.queries.isNullOrEmpty()) {
                val result: Any = DatabaseCore.selectQueries(queries = dto.queries)
                EngineCore.invokeCallback(dto, StorageUtils.toJson(result), "0")
            } else if (!dto.sql.isNullOrEmpty() && dto.mapKeyField.isNullOrEmpty()) {
                val content = DatabaseCore.selectSingleAsList(sql = dto.sql)
                EngineCore.invokeCallback(dto, StorageUtils.toJson(content), "0")
            } else if (!dto.sql.isNullOrEmpty() && !dto.mapKeyField.isNullOrEmpty()) {
                val content = DatabaseCore.selectSingleAsMap(sql = dto.sql, mapKeyField = dto.mapKeyField)
                EngineCore.invokeCallback(dto, StorageUtils.toJson(content), "0")
            } else {
                EngineCore.invokeCallback(dto, "1")
            }
        } catch (e: SQLiteException) {
            e.printStackTrace()

            EngineCore.invokeCallback(dto, "1")
        }
    }
}
