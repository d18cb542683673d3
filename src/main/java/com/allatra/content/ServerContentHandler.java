/*
 * Rebuilds the servers table from a server-list response. Each QasarServers entry becomes a row,
 * and the whole Languages array is stored as JSON text in every row. Unlike the sibling handlers,
 * this one checks no Result field; a missing QasarServers or Languages array throws before the
 * database is touched.
 */
package com.allatra.content;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerContentHandler extends AllatraContentHandler {
    private static final String[] COLUMNS = {
            "Id",
            "Name",
            "mediaHost",
            "qasarURL",
            "qasarHost",
            "isDefault",
            "apiHost",
            "defaultUserLanguage",
            "partner",
            "languageList"
    };

    public ServerContentHandler(Context context,
            SQLiteOpenHelper openHelper) {
        super(context, openHelper);
    }

    protected Object getContent(String blah) throws JSONException {
        JSONObject result = new JSONObject(blah);
        JSONArray servers = result.getJSONArray("QasarServers");
        JSONArray languages = result.getJSONArray("Languages");
        String languageList = languages.toString();

        SQLiteDatabase db = mOpenHelper.getWritableDatabase();
        db.beginTransaction();
        try {
            // Every existing row is deleted, so the table holds only the latest list; a rollback
            // restores the old one.
            db.delete(AllatraProvider.SERVERS_TABLE_NAME, null, null);
            for (int i = 0; i < servers.length(); i++) {
                JSONObject server = servers.getJSONObject(i);
                ContentValues cv = new ContentValues();
                for (String column : COLUMNS) {
                    cv.put(column, server.optString(column));
                }
                // Put after the column loop, this replaces any languageList taken from the server
                // object, so all rows carry the same serialized list.
                cv.put("languageList", languageList);
                if (db.insert(AllatraProvider.SERVERS_TABLE_NAME, null, cv) == -1) {
                    Log.e("Allatra", "Insert server error: " + cv.toString());
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }

        return null;
    }
}
