/*
 * Runs SQL against one shared database that is opened lazily on first use. It offers plain
 * statements, selects turned into maps or string lists, and JSON payloads written with replace
 * into. updateOrInsert wraps a QueryDTO, or each of its sub-queries, in one transaction: it runs
 * the raw SQL first, then maps each JSON item's fields to table columns through
 * updateOrInsertItem. selectQueries runs named SelectDTOs and collects each result under its key,
 * in input order. clearDB drops and recreates the file through the helper.
 */
package com.allatra.database

import android.database.sqlite.SQLiteDatabase
import android.database.sqlite.SQLiteException
import com.google.gson.JsonElement
import com.allatra.database.dto.GenericResultDTO
import com.allatra.database.dto.QueryDTO
import com.allatra.database.dto.SelectDTO
import timber.log.Timber
import java.io.IOException

object DatabaseCore {
    /**
     * Built on first access; createDataBase is called before writableDatabase is first opened.
     */
    private val dbHelper by lazy {
        AllatraDatabaseHelper().apply {
            this.createDataBase()
            this.writableDatabase
        }
    }

    fun getDatabasePath(): String {
        return dbHelper.DBPath
    }

    fun execSQL(sql: String) {
        dbHelper.writableDatabase.execSQL(sql)
    }

    /**
     * Each row becomes a HashMap from column name to column text, in cursor order. An empty result
     * returns an empty list. If two columns share a name, only the last one's value is kept.
     */
    fun selectSingleAsMaps(sql: String): ArrayList<Map<String, Any>> {
        val db = dbHelper.readableDatabase
        val cursor = db.rawQuery(sql, null)
        val list = ArrayList<Map<String, Any>>(cursor.count)

        try {
        if (cursor != null && cursor.count != 0) {
            val cntCol = cursor.columnCount

            cursor.moveToFirst()
            for (i in 0 until cursor.count) {
                cursor.moveToPosition(i)
                val map = HashMap<String, Any>()

                for (j in 0 until cntCol) {
                    val key = cursor.getColumnName(j)
                    val value = cursor.getString(j)
                    map.put(key, value)
                }
                list.add(map)
            }

        }
        } finally {
            // Closing in finally frees the cursor even when reading a column throws.
            cursor.close()
        }

        return list

    }

    fun execMultipleSQL(sqls: List<String>) {
        val db = dbHelper.writableDatabase

        for (sql in sqls) {
            db.execSQL(sql)
        }
    }

    /**
     * Returns true only when an SQLiteException was caught, so true means failure; success returns
     * false. Other exceptions propagate after endTransaction.
     */
    fun updateOrInsert(dto: QueryDTO): Boolean {
        val db = dbHelper.writableDatabase
        db.beginTransaction()
        try {
            val queries = dto.queries
            // A DTO with no sub-queries is written itself. Otherwise only its sub-queries are
            // written, in the map's iteration order, and the parent's own statements and data are
            // skipped.
            if (queries.isNullOrEmpty()) updateOrInsertSingleItem(db, dto) else {
                for (query in queries.values) {
                    updateOrInsertSingleItem(db, query)
                }
            }
            // Without this mark, endTransaction rolls back every write made above.
            db.setTransactionSuccessful()
        } catch (e: SQLiteException) {
            e.printStackTrace()
            return true
        } finally {
            db.endTransaction()
        }

        return false
    }

    /**
     * update or insert the data of a single query (list or map)
     */
    fun updateOrInsertSingleItem(db: SQLiteDatabase, dto: QueryDTO) {
        // Raw statements run first, in list order, so the data rows are written after them.
        val executeSQLs = dto.executeSQLs
        if (!executeSQLs.isNullOrEmpty()) {
            execMultipleSQL(executeSQLs)
        }

        // A DTO with no data stops after its raw statements.
        val data = dto.data ?: return

        // isList picks the branch, and the matching list or map is asserted non-null, so a DTO
        // whose flag disagrees with its content throws.
        if (data.isList) {
            updateOrInsertAsList(db, dto.table, dto.dbFields, data.list!!)
        } else {
            updateOrInsertAsMap(db, dto.table, dto.dbFields, data.map!!)
        }
    }

    fun updateOrInsertAsMap(db: SQLiteDatabase, table: String, fields: Map<String, String>, data: Map<String, JsonElement>) {
        for (key in data.keys) {
            val value = data.getValue(key)
            updateOrInsertItem(db, table, fields, value, true, key)
        }
    }

    fun updateOrInsertAsList(db: SQLiteDatabase, table: String, fields: Map<String, String>, data: List<JsonElement>) {
        for (item in data) {
            updateOrInsertItem(db, table, fields, item, false, null)
        }
    }

    /**
     * Builds one parameterized replace into per item, where each entry of fields maps a target
     * column to a source rule. Example: with fields {title:"json.name", raw:"json", id:"#key",
     * kind:"book"} and map entry "7" -> {"name":"A"}, it runs replace into t( title,raw,id,kind )
     * values ( ?,?,?,? ) with the args A, {"name":"A"}, 7 and book.
     */
    private fun updateOrInsertItem(db: SQLiteDatabase,
                                   table: String,
                                   fields: Map<String, String>,
                                   item: JsonElement,
                                   insertMap: Boolean,
                                   keyValue: String?) {

        val fieldsBuilder = StringBuilder()
        val valueBuilder = StringBuilder()
        val valuesArgs = ArrayList<Any>()

        // Columns, placeholders and arguments are appended in the same pass, so the nth
        // placeholder binds the nth argument.
        fields.keys.forEach { fieldTo ->
            fieldsBuilder.appendWithSeparator(fieldTo, ",")
            valueBuilder.appendWithSeparator("?", ",")

            val fieldFrom = fields.getValue(fieldTo)

            when {
                fieldFrom.startsWith("json.") -> {
                    //prepare value from json
                    val fieldName = fieldFrom.removePrefix("json.")
                    // asJsonObject throws if the item is not a JSON object; a missing property
                    // adds null.
                    val value = item.asJsonObject[fieldName]
                    // A JSON string or number is stored as its plain value, without JSON quotes.
                    valuesArgs.add(if (value?.isJsonPrimitive == true) value.asString else value)
                }
                fieldFrom == "json" -> {
                    //full json string
                    val value = item.toString()
                    valuesArgs.add(value)
                }
                // "#key" is special only for map data. For list items it falls through to else and
                // is stored as the literal text "#key".
                insertMap && fieldFrom == "#key" -> {
                    //for map - use json map item key
                    valuesArgs.add(keyValue!!)
                }
                else -> {
                    //use definition
                    valuesArgs.add(fieldFrom)
                }
            }
        }

        // replace deletes any row that conflicts on a unique key before inserting, so writing the
        // same data again leaves one row per key. Table and column names are spliced into the SQL
        // text; only the values are bound.
        db.execSQL("replace into $table( $fieldsBuilder ) values ( $valueBuilder )", valuesArgs.toTypedArray())
    }

    /**
     * Each key gets a list of rows, or a map keyed by mapKeyField when that is set. A query that
     * throws SQLiteException is logged and its key left out, so the result can have fewer keys
     * than the input; a null sql throws instead.
     */
    fun selectQueries(queries: Map<String, SelectDTO>): Map<String, GenericResultDTO<*>> {
        val map = LinkedHashMap<String, GenericResultDTO<*>>()
        for (key in queries.keys) {
            val query = queries.getValue(key)
            try {
                if (query.mapKeyField.isNullOrEmpty()) {
                    map.put(key, selectSingleAsList(query.sql!!))
                } else
                    map.put(key, selectSingleAsMap(query.sql!!, query.mapKeyField!!))
            } catch (e: SQLiteException) {
                Timber.tag(DatabaseBridge.name()).d(e, "query by key $key failed to execute: $query")
            }
        }
        return map
    }

    /**
     * Maps each row's mapKeyField value to its other columns in order. Example: columns
     * (id,name,year), key id and row (5,A,2000) give "5" -> [A,2000]. A row with a repeated key
     * replaces the earlier one. If no column has that name, every row goes under the empty key and
     * only the last row remains.
     */
    fun selectSingleAsMap(sql: String, mapKeyField: String): GenericResultDTO<Map<String, List<String>>> {
        val db = dbHelper.writableDatabase
        val cursor = db.rawQuery(sql, null)
        val result = GenericResultDTO<Map<String, List<String>>>(LinkedHashMap<String, List<String>>())

        if (cursor != null && cursor.count != 0) {
            val cntCol = cursor.columnCount

            cursor.moveToFirst()

            for (i in 0 until cursor.count) {
                cursor.moveToPosition(i)
                val values = ArrayList<String>()
                var key = ""
                for (j in 0 until cntCol) {
                    val value = cursor.getString(j)
                    val colName = cursor.getColumnName(j)
                    if (colName == mapKeyField) key = value else values.add(value)
                }

                (result.values as MutableMap<String, List<String>>)[key] = values
            }

            cursor.close()
        } else

            cursor.close()

        return result
    }

    /**
     * Returns rows as lists of column text in column order. An empty result yields an empty list,
     * not null.
     */
    fun selectSingleAsList(sql: String): GenericResultDTO<List<List<String>>> {
        val db = dbHelper.writableDatabase
        val cursor = db.rawQuery(sql, null)
        val result = GenericResultDTO<List<List<String>>>(ArrayList<List<String>>())

        if (cursor != null && cursor.count != 0) {
            val cntCol = cursor.columnCount

            cursor.moveToFirst()
            for (i in 0 until cursor.count) {
                cursor.moveToPosition(i)
                val values = ArrayList<String>()

                for (j in 0 until cntCol) {
                    val value = cursor.getString(j)
                    values.add(value)
                }
                (result.values as MutableList<List<String>>).add(values)
            }

            cursor.close()
        } else

            cursor.close()

        return result
    }

    /**
     * An IOException is printed and then rethrown, so callers still see it.
     */
    fun clearDB() {
        try {
            dbHelper.dropDataBase()
            dbHelper.createDataBase()
        } catch (e: IOException) {
            e.printStackTrace()
            throw e
        }
    }
}
