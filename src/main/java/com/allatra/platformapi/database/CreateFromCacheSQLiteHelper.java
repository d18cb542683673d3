/*
 * Installs a prebuilt SQLite database by copying an asset file to a path on disk. Subclasses
 * supply the target path, the asset name and a context. createDataBase probes that path with
 * checkDataBase. Only when nothing openable is found does it let the helper open its database and
 * then stream the asset over getDBPath(). dropDataBase runs the same probe, closes the helper and
 * deletes the file.
 */
package com.allatra.platformapi.database;

import android.content.Context;
import android.database.DatabaseErrorHandler;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class CreateFromCacheSQLiteHelper extends SQLiteOpenHelper
{
    public CreateFromCacheSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public CreateFromCacheSQLiteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version, DatabaseErrorHandler errorHandler) {
        super(context, name, factory, version, errorHandler);
    }

    public abstract String getDBPath();

    public abstract String getDBName();

    public abstract Context getContext();

    /**
     * Does nothing when a database already opens at getDBPath(); a copy failure is rethrown as a
     * new IOException carrying the original message.
     */
    public void createDataBase() throws IOException {
        if (checkDataBase()) {
            return;
        } else {
            this.getReadableDatabase();
            try
            {
                copyDataBase();
            } catch (IOException e) {
                throw new IOException("Error copying database!\n" + e.getMessage());
            }
        }
    }

    /**
     * The helper is closed before the file is deleted; a missing or unopenable database makes this
     * a silent no-op.
     */
    public void dropDataBase() throws IOException {
        if (!checkDataBase()) {
            return;
        } else {
            this.close();
        }

        File dbFile = new File(getDBPath());
        if (!dbFile.delete())
        {
            throw new IOException("Can't delete database file!");
        }
    }

    /**
     * A database counts as present only if a read-write open succeeds, so a file that exists but
     * will not open counts as absent; the probe connection is closed at once.
     */
    private boolean checkDataBase() {
        SQLiteDatabase db = null;
        try
        {
            db = SQLiteDatabase.openDatabase(getDBPath(), null, SQLiteDatabase.OPEN_READWRITE);
        }
        catch (SQLiteException ignore) { /* database doesn't exist */ }

        if (db != null)
        {
            db.close();
        }

        return db != null;
    }

    /**
     * Copies in 1 KB chunks until read returns -1 at end of stream, replacing any file already at
     * the target path.
     */
    private void copyDataBase() throws IOException {
        InputStream myInput = getContext().getAssets().open(getDBName());
        String outFileName = getDBPath();
        OutputStream myOutput = new FileOutputStream(outFileName);
        byte[] buffer = new byte[1024];
        int length;

        while ((length = myInput.read(buffer)) > 0)
        {
            myOutput.write(buffer, 0, length);
        }

        myOutput.flush();
        myOutput.close();
        myInput.close();
    }
}
