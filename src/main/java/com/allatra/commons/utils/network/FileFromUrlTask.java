/*
 * Downloads the file at a URL into an on-disk cache keyed by a hash of the URL, or returns the
 * already cached copy, and reports the outcome through callbacks the caller supplies. Callers
 * build a task with with(), chain the optional setters, then call load(), which does all its work
 * on the calling thread and returns the cached file's absolute path, or an empty string on
 * failure. During a download, load() writes to a temporary file, renames it onto the cache entry,
 * reports each stage to the shared NetworkQualityMonitor singleton, and arms a timeout watchdog
 * around the connect and around every read.
 */
package com.allatra.commons.utils.network;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.utils.NetworkUtils;
import com.allatra.commons.utils.StrUtils;
import com.allatra.commons.utils.cache.CacheDirectory;
import com.allatra.commons.utils.cache.CacheUtils;
import com.allatra.commons.utils.cache.CachedFile;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.apache.commons.io.IOUtils;

import rx.functions.Action1;
import rx.functions.Action2;
import rx.functions.Action4;

import timber.log.Timber;

public class FileFromUrlTask {

    private final Context context;

    /**
     * Used both as the URL to fetch and, hashed, as the cache file name, so the cache key depends
     * on the exact string given.
     */
    private final String location;

    /**
     * When false, or when the cache directory is external, the body goes to a temp file created in
     * the cache directory; when true with an internal cache directory, it is written through
     * openFileOutput under the name hash + ".tmp".
     */
    private boolean makeItVisible = false;

    /**
     * Forces a new download even when a cached file exists on disk.
     */
    private boolean refreshCached = false;

    /**
     * Passed unchanged as the first argument of onDetailedProgress, so one listener can tell
     * several tasks apart.
     */
    private int taskId = 0;

    /**
     * All four callbacks start as no-ops so load() can call them without checks.
     */
    private Action2<Context, String> onLoaded = (context, path) -> { };

    /**
     * Receives the running total in whole kilobytes; the cast applies to totalReceived before the
     * division, so 5000 bytes gives 4.
     */
    private Action1<Integer> onProgress = doneKb -> { };

    /**
     * Receives the task id, the size of the chunk just written, the bytes received so far, and the
     * response's Content-Length, which HttpURLConnection gives as -1 when the server sends none.
     */
    private Action4<Integer, Long, Long, Long> onDetailedProgress = (id, doneBytes, downloaded, totalBytes) -> { };

    /**
     * Receives ERROR or NETWORK_IO_ERROR and the bytes received before the failure; an empty body
     * reports ERROR with 0.
     */
    private Action2<Integer, Long> onError = (errorCode, downloadedBytes) -> { };

    private FileFromUrlTask(Context context, String location) {
        this.context = context;
        this.location = location;
    }

    /**
     * Factory for chaining; nothing is fetched until load() is called.
     */
    public static FileFromUrlTask with(Context context, String location) {
        return new FileFromUrlTask(context, location);
    }

    public FileFromUrlTask setMakeItVisible(boolean makeItVisible) {
        this.makeItVisible = makeItVisible;
        return this;
    }

    public FileFromUrlTask setRefreshCached(boolean refreshCached) {
        this.refreshCached = refreshCached;
        return this;
    }

    public FileFromUrlTask setId(int id) {
        this.taskId = id;
        return this;
    }

    public FileFromUrlTask setOnLoaded(Action2<Context, String> onLoaded) {
        this.onLoaded = onLoaded;
        return this;
    }

    public FileFromUrlTask setOnProgress(Action1<Integer> onProgress) {
        this.onProgress = onProgress;
        return this;
    }

    public FileFromUrlTask setOnDetailedProgress(Action4<Integer, Long, Long, Long> onDetailedProgress) {
        this.onDetailedProgress = onDetailedProgress;
        return this;
    }

    public FileFromUrlTask setOnError(Action2<Integer, Long> onError) {
        this.onError = onError;
        return this;
    }

    /**
     * Result codes handed to onError; the checks in load() compare against 0, the value of OK.
     */
    private static final int OK = 0;
    private static final int ERROR = 1;
    private static final int NETWORK_IO_ERROR = 3;

    /**
     * Calls exactly one of onLoaded or onError before returning: onLoaded with the path on a cache
     * hit or a successful download, onError with the code otherwise.
     */
    public String load() {
        String filePath = "";
        long totalReceived = 0;

        Timber.v("getFileFromURL: %s", location);

        CheckNetworkOperationTimeoutTask timeoutTask = null;
        FileOutputStream out = null;
        InputStream in = null;
        HttpURLConnection connection = null;
        File temp = null;
        long operationId = 0;

        // The same hash serves for the cache lookup and as the file name of a fresh download.
        String hash = StrUtils.getHash(location);

		/* try to found on disk first */
        CachedFile cachedFile = CacheUtils.getFileFromCache(context, hash);

        File file = null;


        int errorCode = OK;
        // Downloads when forced, when the cache has no entry, or when the entry's file is gone
        // from disk; a hit skips all network reports and goes straight to onLoaded.
        if (refreshCached || cachedFile.file == null || !cachedFile.file.exists()) {
            try {
                // If getInstance throws before an id is issued, operationId stays 0, which the
                // monitor never issues, so the error report in finally matches nothing.
                operationId = NetworkQualityMonitor.getInstance(context).reportNetworkOperationStart("getFileFromURL" + "|" + location);

                URL url = new URL(location);
                connection = (HttpURLConnection) url.openConnection();
                connection.setConnectTimeout(1000 * 90);
                connection.setReadTimeout(1000 * 90);

                // use a TLS socket factory for https
                if (location.startsWith("https://")) {
                    SSLContext sc = SSLContext.getInstance("TLS");
                    sc.init(null, null, new java.security.SecureRandom());
                    HttpsURLConnection httpsConnection = (HttpsURLConnection) connection;
                    httpsConnection.setSSLSocketFactory(sc.getSocketFactory());
                }

                // create timeout task
                timeoutTask = new CheckNetworkOperationTimeoutTask(connection);

                // start timeout for connection
                timeoutTask.start(1000 * 90);
                // Start time for the analytics duration, which therefore spans the connect and the
                // whole transfer.
                long start = System.currentTimeMillis();
                connection.connect();
                long fileSize = connection.getContentLength();
                Timber.d("getFileFromURL file size: %s", fileSize);

                timeoutTask.stop();

                NetworkQualityMonitor.getInstance(context).reportNetworkOperationProgress(operationId, "connected");

                CacheDirectory availableCacheDir = CacheUtils.getAvailableCacheDir(context);
                file = new File(availableCacheDir.file, hash);
                // Points the cache record at the new path so the success branch can rename onto
                // it.
                cachedFile.file = file;
                boolean writeToTemp = availableCacheDir.isExternal || !makeItVisible;
                String tempName = hash + ".tmp";

                if (writeToTemp) {
                    // With the temp file beside the final entry, the later renameTo stays within
                    // one directory.
                    temp = File.createTempFile(hash, "", availableCacheDir.file); // creates new empty temp file where it should be finally placed
                    out = new FileOutputStream(temp); // then rewrites it
                } else {
                    // This file lands in the app's internal files directory, where
                    // getFileStreamPath finds it after the stream is closed.
                    out = context.openFileOutput(tempName, Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? Context.MODE_PRIVATE : Context.MODE_WORLD_READABLE);
                }

                in = NetworkUtils.getUncompressedInputStream(connection);
                byte[] buf = new byte[1024];
                int bytesRead;

                // start timeout for data receiving
                timeoutTask.start(1000 * 60);
                // read returns -1 at end of stream; 0 cannot occur because buf is not empty.
                while ((bytesRead = in.read(buf)) > 0) {
                    // Only the first chunk triggers this report, since totalReceived is still 0
                    // then.
                    if (totalReceived == 0) {
                        NetworkQualityMonitor.getInstance(context).reportNetworkOperationProgress(operationId, "first data chunk received");
                    }
                    // stop timeout for current buffer receiving
                    timeoutTask.stop();

                    // write readed buffer and then update timeout task
                    out.write(buf, 0, bytesRead);

                    totalReceived += bytesRead;
                    onProgress.call((int) totalReceived / 1024);
                    onDetailedProgress.call(taskId, (long) bytesRead, totalReceived, fileSize);

                    // start timeout for next buffer
                    timeoutTask.start(1000 * 60);
                }

                // stop timeout for data receiving
                timeoutTask.stop();


                // Nulled after closing so the finally block does not close it a second time.
                out.close();
                out = null;
                if (!writeToTemp) {
                    temp = context.getFileStreamPath(tempName);
                }
                // On this path, reportNetworkOperationEnd below still runs and removes the
                // operation, so the reportNetworkError in finally finds nothing and only logs.
                if (totalReceived == 0 || temp.length() == 0) {
                    Log.e("Allatra", "Zero-length file received");
                    errorCode = ERROR;
                    filePath = "";
                } else {
                    // After a successful rename the temp path no longer names a file, so the
                    // delete in finally removes nothing; after a failed rename it removes the
                    // leftover data.
                    errorCode = temp.renameTo(cachedFile.file.getAbsoluteFile()) ? OK : ERROR;
                    filePath = errorCode == OK ? cachedFile.file.getAbsolutePath() : "";
                }

                long requestEnd = System.currentTimeMillis();
                LibCommonsCore.getAnalyticsCore().trackNetworkActivity(connection.getURL().toString(), connection.getResponseCode(), connection.getResponseMessage(), requestEnd - start, totalReceived);
                NetworkQualityMonitor.getInstance(context).reportBytesTransmitted(operationId, totalReceived);
                NetworkQualityMonitor.getInstance(context).reportNetworkOperationEnd(operationId);
            } catch (SocketTimeoutException e) {
                e.printStackTrace();
                errorCode = NETWORK_IO_ERROR;
                LibCommonsCore.getAnalyticsCore().trackNetworkError(e, "FileFromUrlTask timeout");
            } catch (Exception e) {
                e.printStackTrace();
                errorCode = ERROR;
                LibCommonsCore.getAnalyticsCore().trackNetworkError(e, "FileFromUrlTask error");
            } finally {
                // stop timeout
                if (timeoutTask != null) {
                    timeoutTask.stop();
                }

                // close streams
                IOUtils.closeQuietly(in);
                IOUtils.closeQuietly(out);

                // delete temprorary file
                if (temp != null) {
                    temp.delete();
                }

                // disconnect connection
                if (connection != null) {
                    connection.disconnect();
                }

                // Covers exceptions as well as the empty-body and failed-rename outcomes, which
                // set a nonzero code without throwing.
                if (errorCode != 0) {
                    NetworkQualityMonitor.getInstance(context).reportNetworkError(operationId);
                }
            }
        } else {
            filePath = cachedFile.file.getAbsolutePath();
        }

        if (errorCode == 0) {
            onLoaded.call(context, filePath);
        } else {
            onError.call(errorCode, totalReceived);
        }
        return filePath;
    }
}
