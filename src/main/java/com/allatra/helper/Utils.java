/*
 * Static helpers for an Android app: they read and seed settings in the default shared
 * preferences, run blocking HTTP GET, form POST and multipart POST requests, read files and
 * streams into strings, query the device and the package version, clear caches, restart the app
 * and show toasts or dialogs. getDataFromURL and postDataToURL both go through processDataURL,
 * which reports each request to NetworkQualityMonitor and the analytics core. processDataURL and
 * postMultipartDataToURL hand their outcome to a NetworkResultListener as progress callbacks
 * followed by either onDataLoaded or onError. The language, version and cache helpers call one
 * another: getUserLanguage feeds adjustTypeface, getMajorVersion feeds getVersionedCloudapp, and
 * the shorter clearCache overload feeds the longer one.
 */
package com.allatra.helper;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.allatra.AbsAllatraApplication;
import com.allatra.commons.LibCommonsCore;
import com.allatra.commons.analytics.AnalyticsCore;
import com.allatra.commons.utils.LogUtils;
import com.allatra.commons.utils.NetworkUtils;
import com.allatra.commons.utils.StrUtils;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.commons.utils.cache.CacheUtils;
import com.allatra.commons.utils.network.CheckNetworkOperationTimeoutTask;
import com.allatra.commons.utils.network.NetworkQualityMonitor;
import com.allatra.libqoocotalk.R;
import com.allatra.platformapi.DatabaseAPI;
import com.allatra.service.Settings;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.security.SecureRandom;
import java.util.List;
import java.util.Locale;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class Utils {

    /**
     * Error kinds passed to NetworkResultListener.onError. processDataURL passes
     * NETWORK_ERROR_TIMEOUT for a socket timeout and NETWORK_ERROR_UNKNOWN for any other
     * exception, while postMultipartDataToURL passes NETWORK_ERROR_UNKNOWN both for exceptions and
     * for a response code other than 200.
     */
    public static final int NETWORK_ERROR_UNKNOWN = 1;
    public static final int NETWORK_ERROR_DATA_CORRUPT = 2;
    public static final int NETWORK_ERROR_TIMEOUT = 3;
    public static final int NETWORK_ERROR_NO_CONNECTION = 4;

    public static int ORIENTATION_PORTRAIT = 0;
    public static int ORIENTATION_LANDSCAPE = 1;

    /**
     * Fallback language returned by getAvailableLang when the system locale matches no offered
     * language.
     */
    static final String DEFAULT_LANGUAGE = "en_US";

    /** The media host, from the pref location_key (the API host until one is set). */
    public static String getLocation(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.location_key), Settings.DEFAULT_API_HOST);
    }

    /**
     * Returns null for a null context and an empty string when no user id has been stored yet.
     */
    public static String getUserId(Context paramContext) {
        if (paramContext == null) {
            return null;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(paramContext);
        return sharedPreferences.getString(paramContext.getString(R.string.userid_key), "");
    }

    /**
     * The first call picks a language, then stores both that choice and the current system locale.
     * Every later call returns the stored choice, even if the system locale has changed since
     * then.
     */
    public static String getUserLanguage(Context context) {
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
        String userLangPrefKey = context.getString(R.string.user_language_key);
        String userLangListKey = context.getString(R.string.user_language_list);
        String initLangPrefKey = context.getString(R.string.initial_system_language);
        String systemLocale = Locale.getDefault().toString();
        String langList = sharedPreferences.getString(userLangListKey, "");
        String initLang = sharedPreferences.getString(initLangPrefKey, "");

        String userLanguage;
        if (!sharedPreferences.contains(userLangPrefKey)) {
            // no user language stored yet: pick one matching the system locale
            SharedPreferences.Editor editor = sharedPreferences.edit();
            userLanguage = getAvailableLang(systemLocale, langList);
            editor.putString(userLangPrefKey, userLanguage);
            editor.putString(initLangPrefKey, systemLocale); // take note of initial system language
            // commit writes synchronously, so the chosen language is already stored when this
            // method returns.
            editor.commit();
        } else {
            userLanguage = sharedPreferences.getString(userLangPrefKey, systemLocale);
        }

        return userLanguage;
    }

    /**
     * Returns systemLocale when it appears in the stored language list, otherwise "en_US". Entries
     * are compared without regard to case, and "in_ID" is rewritten to "id_ID" on both sides
     * first. For example, a system locale of "in_ID" matches a stored entry {"locale":"in_ID"} and
     * yields "id_ID". The built-in list is consulted only when the stored list is empty or is not
     * valid JSON. A valid list with no match returns "en_US" without checking the built-in list.
     */
    private static String getAvailableLang(String systemLocale, String languages) {
        String language = DEFAULT_LANGUAGE;
        systemLocale = systemLocale.replace("in_ID", "id_ID");
        boolean defaulted = TextUtils.isEmpty(languages);

        if (!defaulted) {
            try {
                JSONArray avalLanguages = new JSONArray(languages);
                for (int i = 0; i < avalLanguages.length(); i++) {
                    String locale = avalLanguages.getJSONObject(i).getString("locale");
                    locale = locale.replace("in_ID", "id_ID");
                    if (locale.equalsIgnoreCase(systemLocale)) {
                        language = systemLocale;
                        break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
                defaulted = true;
            }
        }

        if (defaulted) {
            String[] languageList = new String[]{"zh_CN", "zh_TW", "en_US", "id_ID", "ms_MY", "th_TH", "vi_VN", "ja_JP", "ko_KR", "ar_SA"};
            for (int i = 0; i < languageList.length; i++) {
                if (languageList[i].equalsIgnoreCase(systemLocale)) {
                    language = systemLocale;
                    break;
                }
            }
        }


        return language;
    }

    /**
     * Reports true when the active network is connected or still connecting. A null context, a
     * missing connectivity service, no active network or any exception during the lookup all yield
     * false.
     */
    public static boolean isConnected(Context context) {

        if (context == null) {
            return false;
        }

        try {

            ConnectivityManager localConnectivityManager = (ConnectivityManager) context
                    .getSystemService("connectivity");
            if (localConnectivityManager != null) {
                NetworkInfo localNetworkInfo = localConnectivityManager
                        .getActiveNetworkInfo();
                if (localNetworkInfo != null) {
                    return localNetworkInfo.isConnectedOrConnecting();
                }
            }
            return false;

        } catch (Exception localException) {

            return false;
        }
    }

    public static String getDataFromURL(Context context, String url, NetworkResultListener networkResultErrorListener) {
        return processDataURL(context, url, null, networkResultErrorListener);
    }

    public static String postDataToURL(Context context, String url, String params, NetworkResultListener networkResultErrorListener) {

        return processDataURL(context, url, params, networkResultErrorListener);
    }

    /**
     * Blocking request: a null params value means a GET, and a non-null params value is sent as a
     * form-encoded POST body. The result is the response body decoded with the default charset, or
     * "" when an exception occurs. After the connection is closed, the listener gets exactly one
     * of onDataLoaded or onError.
     */
    public static String processDataURL(Context context, String url, String params, NetworkResultListener networkResultErrorListener) {
        int errorType = 0;
        long bytesRead = 0;
        boolean exceptionOccured = false;
        String response = "";
        CheckNetworkOperationTimeoutTask timeOutTimer = null;

        Log.v("Allatra", "processDataURL: " + url);
        // convert url for MVO differences
        url = Mvo.toMVO(url);

        HttpURLConnection conn = null;
        long operationId = 0;

        try {
            // The returned operationId identifies this request in all later progress, byte and
            // error reports to the monitor.
            operationId = NetworkQualityMonitor.getInstance(context).reportNetworkOperationStart("processDataURL|" + url);

            conn = (HttpURLConnection) (new URL(url)).openConnection();

            conn.setConnectTimeout(NetworkUtils.CONNECTION_TIMEOUT);
            conn.setReadTimeout(90000);
            SSLContext sc;
            // For https URLs, a fresh TLS context is built. Passing null key and trust managers to
            // init makes it use the platform defaults.
            if (url.startsWith("https://")) {
                sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
                ((HttpsURLConnection) conn).setSSLSocketFactory(sc.getSocketFactory());
            }

            // The POST body is written before connect. Opening the output stream already starts
            // the request, so the timeout timer below only covers the connect call itself.
            if (params != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                conn.setRequestMethod("POST");
                OutputStreamWriter wr = new OutputStreamWriter(conn.getOutputStream());
                wr.write(params);
                wr.flush();
                wr.close();
            }

            // kill the connection if connecting does not complete within the timeout
            timeOutTimer = new CheckNetworkOperationTimeoutTask(conn);
            timeOutTimer.start(NetworkUtils.CONNECTION_TIMEOUT);
            long startTime = System.currentTimeMillis();
            conn.connect();
            timeOutTimer.stop();

            Log.v("Allatra", "response code: " + conn.getResponseCode() + " response message: " + conn.getResponseMessage());
            NetworkQualityMonitor.getInstance(context).reportNetworkOperationProgress(operationId, "connected");

            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            InputStream is = NetworkUtils.getUncompressedInputStream(conn);

            // The timer is stopped after each successful read and started again before the next
            // one. The chunk timeout therefore limits each single read, not the time taken by the
            // whole body.
            timeOutTimer.start(NetworkUtils.READ_CHUNK_TIMEOUT);
            boolean firstChunk = true;

            // copy from input to output stream
            while (true) {
                // A read count of zero or less ends the loop, so the body is whatever arrived
                // before end of stream.
                int ct = is.read(buff);
                if (ct <= 0) {
                    break;
                }

                if (firstChunk) {
                    NetworkQualityMonitor.getInstance(context).reportNetworkOperationProgress(operationId,
                            "first data chunk received");
                    firstChunk = false;
                }
                timeOutTimer.stop();
                bos.write(buff, 0, ct);
                bytesRead += ct;
                if (networkResultErrorListener != null) {
                    // Progress is reported in whole kilobytes read so far; for example, 3,500
                    // bytes are reported as 3.
                    networkResultErrorListener.onProgressChanged((int) bytesRead / 1024);
                }
                timeOutTimer.start(NetworkUtils.READ_CHUNK_TIMEOUT);
            }

            timeOutTimer.stop();
            response = new String(bos.toByteArray());
            bos.close();
            NetworkQualityMonitor.getInstance(context).reportBytesTransmitted(operationId, bytesRead);
            NetworkQualityMonitor.getInstance(context).reportNetworkOperationEnd(operationId);

            // Elapsed time is measured from just before connect, so it excludes URL setup and
            // writing the POST body.
            long elapsedTime = System.currentTimeMillis() - startTime;
            AnalyticsCore core = LibCommonsCore.getAnalyticsCore();
            core.trackNetworkActivity(conn.getURL().toString(), conn.getResponseCode(), conn.getResponseMessage(),
                    elapsedTime, bytesRead);
        } catch (SocketTimeoutException ste) {
            exceptionOccured = true;
            ste.printStackTrace();
            errorType = Utils.NETWORK_ERROR_TIMEOUT;
            LibCommonsCore.getAnalyticsCore().trackNetworkError(ste, "processDataURL timeout");
        } catch (Exception e) {
            exceptionOccured = true;
            e.printStackTrace();
            errorType = NETWORK_ERROR_UNKNOWN;
            LibCommonsCore.getAnalyticsCore().trackNetworkError(e, "processDataURL exception");
        } finally {
            // The timer is stopped again here because an exception thrown inside the loop skips
            // the stop calls above. Without this, the timer would outlive the method.
            if (timeOutTimer != null) {
                timeOutTimer.stop();
            }
            if (exceptionOccured) {
                NetworkQualityMonitor.getInstance(context).reportNetworkError(operationId);
            }
            if (conn != null) {
                conn.disconnect();
            }
        }

        if (networkResultErrorListener != null) {
            if (exceptionOccured) {
                networkResultErrorListener.onError(errorType, bytesRead);
            } else {
                Log.v("Allatra", "Response: " + response);
                networkResultErrorListener.onDataLoaded(context, response);
            }
        }

        return response;
    }

    /**
     * relativeJSONConfigFileName is parsed directly as JSON text. It must hold a "boundary" string
     * and a "parts" array, where each part has "name" and "value" and may add "encoding",
     * "filename" and "contentType". The whole body is built in memory before it is sent. The
     * method returns the response text for code 200 and "" otherwise.
     */
    public static String postMultipartDataToURL(Context context, String url, String relativeJSONConfigFileName, NetworkResultListener networkResultErrorListener) {
        boolean exceptionOccured = false;
        String response = "";
        long bytesRead = 0;
        int errorType = 0;

        Log.v("Allatra", "postMultipartDataToURL: " + url);
        url = Mvo.toMVO(url);

        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) (new URL(url)).openConnection();
            conn.setConnectTimeout(NetworkUtils.CONNECTION_TIMEOUT);
            conn.setReadTimeout(90000);

            SSLContext sc;
            if (url.startsWith("https://")) {
                sc = SSLContext.getInstance("TLS");
                sc.init(null, null, new SecureRandom());
                ((HttpsURLConnection) conn).setSSLSocketFactory(sc.getSocketFactory());
            }

            if (relativeJSONConfigFileName != null) {
                JSONObject obj = new JSONObject(relativeJSONConfigFileName);
                String boundary = obj.optString("boundary");
                conn.setDoOutput(true);
                String headerContentType = "multipart/form-data; boundary=";
                conn.setRequestProperty("Content-Type", headerContentType + boundary);
                conn.setRequestMethod("POST");
                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                String twoHyphens = "--";
                String lineEnd = "\r\n";
                JSONArray parts = obj.optJSONArray("parts");
                // A plain part with boundary "b", name "a" and value "1" is written as --b, CRLF,
                // Content-Disposition: form-data; name="a", a blank line, then 1 and a CRLF. The
                // loop fails with an exception if the "parts" array is absent.
                for (int i = 0; i < parts.length(); i++) {
                    JSONObject part = (JSONObject) parts.get(i);
                    String name = part.getString("name");
                    String value = part.getString("value");
                    String encoding = part.optString("encoding");
                    String filename = part.optString("filename");
                    String contentType = part.optString("contentType");
                    StringBuffer sb = new StringBuffer(twoHyphens);
                    sb.append(boundary);
                    sb.append(lineEnd);
                    sb.append("Content-Disposition: form-data; name=\"");
                    sb.append(name);
                    sb.append("\"");
                    // optString returns "" for a missing key, so the comparison is safe. Only
                    // parts marked "base64" are decoded and sent as a file with a filename and a
                    // Content-Type header.
                    if (encoding.equals("base64")) {
                        byte[] tmp = Base64.decode(value, Base64.DEFAULT);
                        // When a file part gives no content type, it falls back to a generic
                        // binary type.
                        if (contentType == null || contentType.length() == 0) {
                            contentType = "application/octet-stream";
                        }
                        StringBuffer contentBuffer = sb.append("; filename=\"");
                        contentBuffer.append(filename);
                        contentBuffer.append("\"").append(lineEnd);
                        contentBuffer.append("Content-Type: ");
                        contentBuffer.append(contentType).append(lineEnd).append(lineEnd);
                        baos.write(contentBuffer.toString().getBytes());
                        baos.write(tmp);
                    } else {
                        baos.write((sb.append(lineEnd).append(lineEnd + value).toString().getBytes("UTF-8")));
                    }
                    baos.write(lineEnd.getBytes());
                }
                // The closing delimiter is the boundary with "--" on both sides, for example
                // "--b--" followed by CRLF.
                String pair = twoHyphens + boundary + twoHyphens + lineEnd;
                baos.write(pair.getBytes());
                DataOutputStream dos = new DataOutputStream(conn.getOutputStream());
                dos.write(baos.toByteArray());
                dos.flush();
                dos.close();
            }

            long startTime = System.currentTimeMillis();
            conn.connect();
            Log.v("Allatra", "response code: " + conn.getResponseCode() + " response message: " + conn.getResponseMessage());
            String result;
            // A response code other than 200 is treated as a failure. The error stream is only
            // logged, onError is called here, and the flag set below keeps onDataLoaded from
            // running afterwards.
            if (conn.getResponseCode() != 200) {
                // something went bad - log the error stream
                result = "";
                DataInputStream dis = new DataInputStream(conn.getErrorStream());
                String line;
                while ((line = dis.readLine()) != null) {
                    Log.d("Allatra", line);
                }
                dis.close();
                exceptionOccured = true;
                if (networkResultErrorListener != null) {
                    networkResultErrorListener.onError(NETWORK_ERROR_UNKNOWN, bytesRead);
                }
            } else {
                // read response
                {
                    byte[] buff = new byte[1024];

                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    InputStream is = NetworkUtils.getUncompressedInputStream(conn);

                    while (true) {
                        int ct = is.read(buff);
                        if (ct <= 0) {
                            break;
                        }
                        bos.write(buff, 0, ct);
                        bytesRead += ct;
                        if (networkResultErrorListener != null) {
                            networkResultErrorListener.onProgressChanged((int) bytesRead / 1024);
                        }
                    }

                    is.close();
                    result = new String(bos.toByteArray());
                    bos.close();
                }

            }
            response = result;
            long elapsedTime = System.currentTimeMillis() - startTime;
            AnalyticsCore core = LibCommonsCore.getAnalyticsCore();
            core.trackNetworkActivity(conn.getURL().toString(), conn.getResponseCode(), conn.getResponseMessage(),
                    elapsedTime, bytesRead);
        } catch (Exception e) {
            exceptionOccured = true;
            e.printStackTrace();
            if (networkResultErrorListener != null) {
                networkResultErrorListener.onError(Utils.NETWORK_ERROR_UNKNOWN, bytesRead);
            }
            LibCommonsCore.getAnalyticsCore().trackNetworkError(e, "postMultipartDataToURL exception");
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }

        Log.v("Allatra", "Response: " + response);

        if (networkResultErrorListener != null && !exceptionOccured) {
            networkResultErrorListener.onDataLoaded(context, response);
        }

        return response;
    }

    /**
     * Returns the file's content as text, or "" when the file has no content. File.length is 0 for
     * a file that does not exist, so a missing path also returns "" without an exception.
     */
    public static String getJSONFromFile(String filename) {
        String json = "";
        InputStream is = null;

        try {
            File f = new File(filename);

            // an empty file is deleted and yields an empty string
            if ((int) f.length() <= 0) {
                f.delete();
                return "";
            }
            is = new FileInputStream(filename);
            json = getJSONFromStream(is);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return json;
    }

    /**
     * Reads the stream to its end and decodes the bytes with the default charset. It returns "" on
     * an IOException. The caller keeps ownership of the stream, which is not closed here.
     */
    public static String getJSONFromStream(InputStream is) {
        ByteArrayOutputStream bos = null;
        byte[] buff;
        String ret = "";
        buff = new byte[1024];

        try {
            bos = new ByteArrayOutputStream();

            while (true) {
                int ct = is.read(buff);
                if (ct == -1) {
                    break;
                }
                bos.write(buff, 0, ct);
            }

            ret = new String(bos.toByteArray());

            return ret;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * The decision rests on the shorter screen side in density-independent pixels, so it does not
     * change when the device is rotated. For example, a 1080x1920 screen at density 3 is 360 wide,
     * which gives portrait. A 1600x2560 screen at density 2 is 800 wide, which gives landscape.
     */
    public static int getOrientation(Context context) {
        WindowManager mWinMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        mWinMgr.getDefaultDisplay().getMetrics(dm);
        final float densityMinDimension = Math.min(dm.heightPixels, dm.widthPixels) / dm.density;
        if (densityMinDimension >= 552) {
            return ORIENTATION_LANDSCAPE;
        } else {
            return ORIENTATION_PORTRAIT;
        }
    }

    /**
     * Returns the second dot-separated part of versionName; for example, "2.15.3" gives 15. If
     * there are fewer than two parts, the part is not a number, or any lookup fails, the result is
     * 1.
     */
    public static int getMajorVersion(Context context) {
        int version = 1;
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String[] strs = pi.versionName.split("\\.");

            if (strs.length >= 2)
                version = Integer.parseInt(strs[1]);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return version;
    }

    /**
     * Returns the package versionCode, or 0 if the package cannot be found.
     */
    public static int getBuildVersion(Context context) {
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return pi.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return 0;
    }

    /**
     * Appends "." plus the versionCode unless versionName already ends with it. For example,
     * "2.15" with code 301 gives "2.15.301", while "2.15.301" is returned unchanged. It returns ""
     * if the package lookup fails.
     */
    public static String getBuildVersionName(Context context) {
        String ret = "";
        try {
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            ret = pi.versionName;
            String build = "." + pi.versionCode;
            if (!ret.endsWith(build)) {
                ret += build;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return ret;
    }

    /**
     * When Assertions.assertMainThread() reports true, nothing is cleared. The WebView cache and
     * the top-level files of the internal cache directory are always cleared. Only a release clear
     * also empties the external cache recursively, clears the database, logs the duration and,
     * unless silent is set, shows a toast.
     */
    public static void clearCache(Context context, boolean release, boolean silent, File exclude) {

        if (Assertions.assertMainThread()) {
            return;
        }

        long startTime = System.nanoTime();
        WebView webView = new WebView(context);
        webView.clearCache(true);
        // subFolders is false here, so subdirectories of the internal cache are not entered. A
        // directory that still holds files fails to delete and stays in place.
        clearCacheFolder(context.getCacheDir(), false, exclude);
        if (release) {
            clearCacheFolder(context.getExternalCacheDir(), true, exclude);
            DatabaseAPI.getInstance(context).clearDB();
            long duration = System.nanoTime() - startTime;
            Timber.d("clear cache finished in %s", LogUtils.nanosToReadable(duration));
            if (!silent) {
                Toast.makeText(context, Localization.getLocalizedText(context, "CacheCleared"), Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Returns how many entries were deleted, counting directories that were emptied and then
     * removed. The count is not exact when deletions fail. A failure, such as listFiles returning
     * null, is logged, and the count so far is returned.
     */
    public static int clearCacheFolder(File dir, boolean subFolders, File exclude) {
        int deletedFiles = 0;
        if (dir != null && dir.isDirectory()) {
            try {
                for (File child : dir.listFiles()) {
                    if (subFolders) {
                        if (child.isDirectory()) {
                            // Recursing first empties a subdirectory so that the delete call below
                            // can then remove it.
                            deletedFiles += clearCacheFolder(child, true, exclude);
                        }
                    }
                    // exclude is compared by File.equals, which compares paths. If exclude is a
                    // directory and subFolders is true, its contents were already deleted by the
                    // recursion above, and only the directory itself is kept.
                    if (exclude == null || !exclude.equals(child)) {
                        if (child.delete()) {
                            deletedFiles++;
                        }
                    }
                }
            } catch (Exception e) {
                Log.e("Allatra", String.format("Failed to clean the cache, error %s", e.getMessage()));
            }
        }
        return deletedFiles;
    }

    /**
     * Scans all installed applications for one whose package name equals uri exactly.
     */
    public static boolean checkIfAppInstalled(Context context, String uri) {
        PackageManager pm = context.getPackageManager();
        boolean appInstalled = false;
        List<ApplicationInfo> packages = pm.getInstalledApplications(0);
        for (int x = 0; x < packages.size(); x++) {
            if (uri.equals(packages.get(x).packageName)) {
                appInstalled = true;
                break;
            }
        }
        return appInstalled;
    }

    /**
     * Schedules the app's launch intent 100 ms ahead with AlarmManager, then stops the app and
     * exits the process, so the alarm relaunches the app in a new process. The method returns only
     * when a step fails, in which case it just logs.
     */
    public static void doAppRestart(Context context) {
        try {
            if (context != null) {
                PackageManager pm = context.getPackageManager();
                if (pm != null) {
                    Intent mStartActivity = pm.getLaunchIntentForPackage(context.getPackageName());
                    if (mStartActivity != null) {
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        int mPendingIntentId = 223344;
                        PendingIntent mPendingIntent = PendingIntent.getActivity(context, mPendingIntentId, mStartActivity,
                                PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 100, mPendingIntent);
                        AbsAllatraApplication.forceStopApp();
                        System.exit(0);
                    } else {
                        Log.e("Allatra", "Was not able to restart application, mStartActivity null");
                    }
                } else {
                    Log.e("Allatra", "Was not able to restart application, PM null");
                }
            } else {
                Log.e("Allatra", "Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            Log.e("Allatra", "Was not able to restart application");
        }
    }

    /**
     * Callbacks for the network helpers. onProgressChanged receives whole kilobytes read so far.
     * onError receives one of the NETWORK_ERROR constants and the bytes read before the failure.
     * onDataLoaded receives the full response text.
     */
    public interface NetworkResultListener {
        void onProgressChanged(int readSize);

        void onDataLoaded(Context context, String response);

        void onError(int errorType, long readSize);
    }

    /** Tells the user that a load failed; nothing when there is no error. */
    public static void showError(Context context, Throwable error) {
        if (error != null) {
            Timber.e(error);
            showError(context, context.getString(R.string.error));
        }
    }

    public static void showError(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_LONG).show();
    }

    /** Tells the user that the server's answer could not be read. */
    public static void showJSONError(Context context) {
        showError(context, context.getString(R.string.error));
    }

    /** Sets the image that the app's file cache holds for this URL; false when it holds none. */
    public static boolean setCachedImage(Context context, ImageView view, String url) {
        // The cache entry is looked up by a hash of the URL. A missing or empty file skips
        // decoding, and a file that cannot be decoded also returns false.
        File file = CacheUtils.getFileFromCache(context, StrUtils.getHash(url)).file;
        Bitmap bitmap = file.length() > 0 ? BitmapFactory.decodeFile(file.getPath()) : null;
        if (bitmap == null) {
            return false;
        }
        view.setImageBitmap(bitmap);
        return true;
    }

    /** The language of the chosen course (its category's), or null before one is chosen. */
    public static String getTargetLanguage(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.target_language_key), null);
    }

    /** The speech recognition level: high, medium or low. */
    public static String getAsrLevel(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getString(context.getString(R.string.asr_level_key), "medium");
    }

    /** Khmer text needs its own font where it is turned on (Settings.khmerFontEnabled). */
    public static void adjustTypeface(Context context, TextView view) {
        if (Settings.khmerFontEnabled && getUserLanguage(context).startsWith("km")) {
            // The font is loaded from the assets again on every call. It is applied only when the
            // user language starts with "km", as in "km_KH".
            view.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/khmer.ttf"));
        }
    }

    /** Clears the cache as clearCache(context, release, false, exclude) does. */
    public static void clearCache(Context context, boolean release, File exclude) {
        clearCache(context, release, false, exclude);
    }

    /**
     * The OK button has no listener, so it only dismisses the dialog.
     */
    public static void showMessageBox(Context context, String message) {
        new AlertDialog.Builder(context).setMessage(message).setPositiveButton(android.R.string.ok, null).show();
    }

    /** The lessons' folder of this version on the server: cloudapp and the major version in three digits. */
    public static String getVersionedCloudapp(Context context) {
        // The major version is padded to three digits, so 15 becomes "cloudapp015". Locale.US
        // keeps the digits in ASCII whatever the device locale is.
        return String.format(Locale.US, "cloudapp%03d", getMajorVersion(context));
    }
}
