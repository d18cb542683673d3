/*
 * Runs a SQLite cache database through a helper subclass and exposes it as one lazily created
 * shared instance. updateOrInsert and selectSQL take JSON request descriptions, run them on the
 * writable database, and answer by posting a message to the caller's Handler. That message holds
 * the caller's callback string, an errorCode (0 for success, 1 for error) and an optional result.
 * Writes in one request share a single transaction, and reads turn each cursor row into a JSON
 * array of column strings. clearDB drops the database and creates it again.
 */
package com.allatra.platformapi;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Handler;
import android.util.Log;

import com.allatra.database.CreateFromCacheSQLiteHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseAPI {

    public final static String TAG = "Allatra : DatabaseAPI";

    /**
     * Built by the first getInstance call; the context passed then is kept, and later calls ignore
     * their argument.
     */
    private static DatabaseAPI instance = null;
    private DatabaseHelper mOpenHelper;
    private Context mContext;

    private static final String DATABASE_NAME = "allatraCache.db";
    private static final int DATABASE_VERSION = 1;

    public static DatabaseAPI getInstance(Context context) {
        if (DatabaseAPI.instance == null) {
            DatabaseAPI.instance = new DatabaseAPI(context);
        }
        return DatabaseAPI.instance;
    }

    private DatabaseAPI(Context context) {
        mContext = context;
        // Create the database
        mOpenHelper = new DatabaseHelper(mContext);
        try {
            // A failure here is only logged; the constructor still goes on to open the database
            // for writing.
            mOpenHelper.createDataBase();
        } catch (Exception e) {
            Log.e(TAG, "Database doesn't created!", e);
        }
        mOpenHelper.getWritableDatabase();
    }

    /**
     * Runs the statements in array order without starting its own transaction; a failing statement
     * throws and the later ones are not run.
     */
    public void execMultipleSQL(JSONArray sqls) throws JSONException {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        for (int i = 0; i < sqls.length(); ++i) {
            String query = sqls.getString(i);
            db.execSQL(query);
        }
    }

    public void execSQL(String sql) {
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.execSQL(sql);
    }

    /**
     * Does nothing when resultCallback is empty or gameHandler is null, so a request without a
     * callback gets no reply. The "result" key is added only when a result exists.
     */
    private void resultCallback(int msgId, int errorCode, String resultCallback, JSONObject result, Handler gameHandler) {
        try {
            if (resultCallback.length() > 0 && gameHandler != null) {
                JSONObject resultData = new JSONObject();
                resultData.put("callback", resultCallback);
                resultData.put("errorCode", errorCode);
                if (result != null) {
                    resultData.put("result", result);
                }
                gameHandler.sendMessage(gameHandler.obtainMessage(msgId, resultData));
            }
        } catch (Exception e) {
            Log.e(TAG, "resultCallback " + e.getMessage());
        }
    }

    // Update or insert a data array
    public void updateOrInsert(JSONObject params, Handler gameHandler) {
        boolean error = false;
        SQLiteDatabase db = mOpenHelper.getWritableDatabase();

        // Start a transaction
        db.beginTransaction();
        String resultCallback = "";

        try {
            // Update single or multi queries
            resultCallback = params.optString("resultCallback");

            // With "queries", each value is a separate item description handled in key-iteration
            // order, and the first failure stops the loop. Without it, params itself is the only
            // item. A "queries" value that is not an object counts as an error.
            if (params.has("queries")) {
                JSONObject queries = params.optJSONObject("queries");
                if (queries != null) {
                    Iterator<String> keys = queries.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject value = queries.getJSONObject(key);
                        error = updateOrInsertSingleItem(value, db);
                        if (error) {
                            break;
                        }
                    }
                } else {
                    error = true;
                }
            } else {
                error = updateOrInsertSingleItem(params, db);
            }

            // The transaction is marked successful only when no item failed. Otherwise
            // endTransaction rolls back every item, including earlier items and their executeSQLs
            // statements.
            if(!error) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            error = true;
        } finally {
            db.endTransaction();
        }

        if (error) {
            Log.e(TAG, "updateOrInsert error");
        }

        // The reply is sent on failure too, with errorCode 1.
        resultCallback(JavaBridge.DATABASE_UPDATE_OR_INSERT_CALLBACK, error ? 1 : 0, resultCallback, null, gameHandler);
    }

    /**
     * Returns true on error, not on success. A missing "table", "dbFields" or "data" returns true
     * before the database is touched. With "insertMap", "data" is an object whose keys become map
     * keys; otherwise it is an array. The "executeSQLs" statements run first, inside the caller's
     * transaction.
     */
    public boolean updateOrInsertSingleItem(JSONObject params, SQLiteDatabase db)
    {
        boolean error = false;
        Exception ex = null;

        try {
            // Check required fields
            if (!params.has("table") || !params.has("dbFields") || !params.has("data")) {
                return true;
            }
            // Prepare data
            boolean insertMap = false;
            String table = "";
            JSONArray data = null;
            JSONObject dataMap = null;
            JSONArray executeSQLs;
            JSONObject dbFields;
            insertMap = params.optBoolean("insertMap", false);
            table = params.getString("table");
            dbFields = params.getJSONObject("dbFields");
            if (insertMap) {
                dataMap = params.getJSONObject("data");
            } else {
                data = params.getJSONArray("data");
            }

            // Execute initial query
            if (params.has("executeSQLs")) {
                executeSQLs = params.getJSONArray("executeSQLs");
                execMultipleSQL(executeSQLs);
            }

            // Insert data one by one
            if (insertMap) {
                Iterator<String> keys = dataMap.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject value = dataMap.getJSONObject(key);
                    // A JSONException here, such as a missing item property, is caught below and
                    // fails the whole item.
                    updateOrInsertItem(dbFields, value, table, db, insertMap, key);
                }
            } else {
                for (int i = 0; i < data.length(); ++i) {
                    JSONObject value = data.getJSONObject(i);
                    updateOrInsertItem(dbFields, value, table, db, insertMap, null);
                }
            }

        } catch (Exception e) {
            ex = e;
        }

        if (ex != null) {
            error = true;
            Log.e(TAG, "updateOrInsertSingleItem error\n" + ex.getMessage());
        }

        return error;
    }

    /**
     * Builds one REPLACE INTO statement with a column for each dbFields key and bound parameters
     * for the values. A spec "json.x" takes item property x, "json" takes the whole item as text,
     * "#key" in map mode takes the map key, and any other spec is bound as a literal. For example,
     * dbFields {"id":"json.id","body":"json"} with item {"id":5} gives "replace into t( id,body )
     * values ( ?,? )" bound to [5, "{\"id\":5}"].
     */
    private void updateOrInsertItem(JSONObject dbFields, JSONObject item, String table, SQLiteDatabase db, boolean insertMap, String mapKey) throws JSONException {
        String fieldStr = "";
        String valueStr = "";
        ArrayList<Object> data = new ArrayList<Object>();
        Iterator<String> keys = dbFields.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            String value = dbFields.getString(key);
            // Columns and placeholders grow in the same step, so they stay aligned with the data
            // list.
            fieldStr += (fieldStr.length() == 0 ? "" : ",") + key;
            valueStr += (valueStr.length() == 0 ? "?" : ",?");
            if (value.startsWith("json.")) {
                data.add(item.get(value.replace("json.", "")));
            } else if (value.equals("json")) {
                data.add(item.toString());
            } else if (insertMap && value.equals("#key")) {
                data.add(mapKey);
            } else {
                data.add(value);
            }
        }
        db.execSQL("replace into " + table + "( " + fieldStr + " ) values ( " + valueStr + " )",
                data.toArray(new Object[data.size()]));
    }

    /**
     * In "queries" mode the result maps each key to its own errorCode and result. A failed or
     * empty query marks only that entry with 1, and the overall reply still reports 0. In "sql"
     * mode a null single result, which includes zero rows, makes the reply report 1. A request
     * with neither key gets an immediate reply with errorCode 1.
     */
    public void selectSQL(JSONObject params, Handler gameHandler) {
        Exception ex = null;
        String resultCallback = "";
        JSONObject result = null;
        try {
            resultCallback = params.optString("resultCallback");
            if (params.has("queries")) {
                JSONObject queries = params.optJSONObject("queries");
                if (queries != null) {
                    result = new JSONObject();
                    Iterator<String> keys = queries.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        JSONObject value = queries.getJSONObject(key);
                        JSONObject tmp = selectSingleSQL(value);
                        JSONObject tmpResult = new JSONObject();
                        tmpResult.put("errorCode", tmp == null ? 1 : 0);
                        if (tmp != null) {
                            tmpResult.put("result", tmp);
                        }
                        result.put(key, tmpResult);
                    }
                } else {
                    ex = new Exception("Queries are null.");
                }
            } else if (params.has("sql")) {
                result = selectSingleSQL(params);
                if (result == null) {
                    ex = new Exception("Result is null.");
                }
            } else {
                resultCallback(JavaBridge.DATABASE_SELECT_SQL_CALLBACK, 1, resultCallback, null, gameHandler);
                return;
            }
        } catch (Exception e1) {
            ex = e1;
        }

        if (ex != null) {
            Log.e(TAG, "selectSQL error\n" + ex.getMessage());
        }

        resultCallback(JavaBridge.DATABASE_SELECT_SQL_CALLBACK, ex != null ? 1 : 0, resultCallback, result, gameHandler);
    }

    /**
     * Returns {"values": ...} or null. It returns null when the query gives no rows, the database
     * is null, or anything throws. Each row becomes a JSON array of column values read with
     * getString.
     */
    public JSONObject selectSingleSQL(JSONObject params) {
        Exception ex = null;
        JSONObject resultData = null;
        JSONObject result;
        Cursor cursor = null;

        try {
            // The null fallback means a missing "mapKeyField" selects array output.
            String mapKeyField = params.optString("mapKeyField", null);
            String query = params.getString("sql");
            SQLiteDatabase db = mOpenHelper.getWritableDatabase();
            if (db == null) {
                Log.e(TAG, "selectSQL exception Query:" + (query == null ? "" : query));
            } else {
                cursor = db.rawQuery(query, null);
                if (cursor != null && cursor.getCount() > 0) {
                    cursor.moveToFirst();

                    result = new JSONObject();
                    JSONArray values = null;
                    JSONObject valuesMap = null;
                    if (mapKeyField != null)
                        valuesMap = new JSONObject();
                    else
                        values = new JSONArray();
                    for (int i = 0; i < cursor.getCount(); i++) {
                        cursor.moveToPosition(i);
                        JSONArray entry = new JSONArray();
                        String mapKey = null;
                        for (int j = 0; j < cursor.getColumnCount(); j++) {
                            String entryValue = cursor.getString(j);
                            // In map mode the key column is left out of the row array. With
                            // columns id,name, rows (1,"a"),(2,"b") and mapKeyField "id", the
                            // output is {"values":{"1":["a"],"2":["b"]}}. Duplicate keys let a
                            // later row overwrite an earlier one. If the key column is absent,
                            // mapKey stays null, put throws, and the method returns null.
                            if (mapKeyField != null && cursor.getColumnName(j).equals(mapKeyField))
                                mapKey = entryValue;
                            else
                                entry.put(entryValue);
                        }
                        if (mapKeyField != null)
                            valuesMap.put(mapKey, entry);
                        else
                            values.put(entry);
                    }
                    if (mapKeyField != null)
                        result.put("values", valuesMap);
                    else
                        result.put("values", values);
                    resultData = result;
                }
                if (cursor != null) {
                    cursor.close();
                }
            }
        } catch (Exception ex1) {
            ex = ex1;
        } finally {
            // Closes the cursor when an exception skipped the normal close above.
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }

        if (ex != null) {
            Log.e(TAG, "selectSingleSQL error\n" + ex.getMessage());
        }

        // Any error, including a failed cursor close, yields no result
        return ex == null ? resultData : null;
    }

    /**
     * Both steps run in order, and a failure in either is printed and swallowed.
     */
    public void clearDB() {
        try {
            mOpenHelper.dropDataBase();
            mOpenHelper.createDataBase();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
/////////////////////////////////////////////
////////////    DatabaseHelper    ///////////
/////////////////////////////////////////////

    private class DatabaseHelper extends CreateFromCacheSQLiteHelper {

        /**
         * Declared as an inner class so that its overrides can read the outer mContext.
         */
        DatabaseHelper(Context context)
        {
            super(DATABASE_NAME, null, DATABASE_VERSION);
        }

        @Override
        public String getDBPath() {
            // Resolves the file name inside the app's database directory through
            // Context.getDatabasePath.
            return mContext.getDatabasePath(DATABASE_NAME).getAbsolutePath();
        }

        public Context getContext() {
            return mContext;
        }

        @Override
        public String getDBName() {
            return DATABASE_NAME;
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // do nothing - database already exist
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
        {
            // do nothing - database already exist
        }
    }
}
