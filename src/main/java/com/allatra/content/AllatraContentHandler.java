/*
 * Base for handlers that download a JSON document through a URLConnection, report the transfer to
 * NetworkQualityMonitor and pass the body to a subclass's getContent, which stores it in the
 * database. Update times are kept outside the data. An empty file in the app cache directory,
 * named by StrUtils.getHash of the URL, holds the time as its modification time; getTimestamp
 * reads it and setTimestamp writes it. After setForceDownload, getTimestamp reports -1 instead.
 */
package com.allatra.content;

import android.content.Context;
import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.util.Log;

import com.google.android.feeds.AbstractCachedContentHandler;
import com.google.android.feeds.ContentHandlerUtils;
import com.allatra.commons.utils.network.NetworkQualityMonitor;
import com.allatra.commons.utils.StrUtils;

import java.io.File;
import java.io.IOException;
import java.net.URLConnection;

import org.json.JSONException;

/*
 * Base class. Contain common functions
 */
public abstract class AllatraContentHandler extends AbstractCachedContentHandler {

    protected Context mContext;
    protected SQLiteOpenHelper mOpenHelper;
    /**
     * Nothing here clears this flag, so once setForceDownload is called it holds for the handler's
     * lifetime.
     */
    protected boolean mForceDownload = false;

    protected AllatraContentHandler(long loadAlwaysTimeThreshold, Bundle loadAlwaysLocalMetadata,
            Context context, SQLiteOpenHelper openHelper) {
        super(loadAlwaysTimeThreshold, loadAlwaysLocalMetadata);
        this.mContext = context;
        this.mOpenHelper = openHelper;
    }

    protected AllatraContentHandler(Context context, SQLiteOpenHelper openHelper) {
        // 24 * 60 * 60 * 1000 = 86,400,000, one day in milliseconds, is passed as the load-always
        // threshold with an empty bundle.
        super(24 * 60 * 60 * 1000, new Bundle());
        this.mContext = context;
        this.mOpenHelper = openHelper;
    }

    public void setForceDownload() {
        mForceDownload = true;
    }

    protected abstract Object getContent(String blah) throws JSONException;

    protected long getTimestamp(URLConnection connection) {
        long timeStamp = 0;
        if (mForceDownload) {
            timeStamp = -1;
        } else {
            File inputFile = new File(mContext.getCacheDir(),
                    StrUtils.getHash(connection.getURL().toString()));
            // A URL never stored has no file, so 0 is returned.
            if (inputFile.exists()) {
                timeStamp = inputFile.lastModified();
            }
            Log.v("Allatra", "Timestamp: " + timeStamp);
        }
        return timeStamp;
    }

    protected void setTimestamp(URLConnection connection, long timestamp) {
        File inputFile = new File(mContext.getCacheDir(),
                StrUtils.getHash(connection.getURL().toString()));
        // The file carries no data, only its modification time, so an empty one is created before
        // that time can be set.
        if (!inputFile.exists()) {
            try {
                if (!inputFile.createNewFile()) {
                    Log.v("Allatra", "Can't create cache file");
                    return;
                }
            } catch (IOException e) {
                Log.e("Allatra", "setTimeStamp: " + e.toString());
                e.printStackTrace();
                return;
            }
        }
        if (!inputFile.setLastModified(timestamp)) {
            Log.v("Allatra", "setLastModified failed");
        } else {
            Log.v("Allatra", "value: " + timestamp);
            Log.v("Allatra", "lastmodified: " + inputFile.lastModified());
        }
    }

    protected Object getLocalContent(URLConnection connection) throws IOException {
        Log.v("Allatra", "getLocalContent");
        // Returns Boolean false; nothing is read from the cache here.
        return false;
    }

    protected Object getRemoteContent(URLConnection connection) throws IOException {
        Log.v("Allatra", "getRemoteContent");
        long networkOpId = 0L;

        try {
            networkOpId = NetworkQualityMonitor.getInstance(mContext)
                    .reportNetworkOperationStart("AllatraContentHandler|" + connection.getURL());
            long length = connection.getContentLength();
            // getContentLength gives -1 when the length is unknown; clamping keeps the reported
            // byte count at 0 or above.
            if (length < 0) {
                length = 0;
            }
            String str = ContentHandlerUtils.toString(connection);
            NetworkQualityMonitor.getInstance(mContext).reportBytesTransmitted(networkOpId, length);
            NetworkQualityMonitor.getInstance(mContext).reportNetworkOperationEnd(networkOpId);
            Log.v("Allatra", "JSON: " + str);
            try {
                return getContent(str);
            } catch (JSONException e) {
                Log.e("Allatra", e.toString());
                // The parse error is wrapped with its cause so it leaves through the catch below,
                // which also reports a network error for a malformed or unsuccessful response.
                IOException ioe = new IOException();
                ioe.initCause(e);
                throw ioe;
            }
        } catch (IOException e) {
            NetworkQualityMonitor.getInstance(mContext).reportNetworkError(networkOpId);
            throw e;
        }

    }
}
