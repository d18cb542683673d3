/*
 * Carries out network and cache requests from a script bridge and reports each outcome as a
 * Handler message keyed by a JavaBridge code. Most entry points parse a JSON argument string,
 * build a NetworkAPITask and start it; the task fetches or posts in the background and
 * onPostExecute sends the success message, while its resultListener sends a NETWORK_ERROR_CALLBACK
 * message and sets mError so that no success follows. Image requests go through NetworkTask, with
 * a listener that reports through reportResult. The cache helpers name entries by StrUtils.getHash
 * of the URL, so replaceCachedFile and deleteCachedItem agree on where a URL's entry lives.
 */
package com.allatra.platformapi;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.allatra.commons.utils.StrUtils;
import com.allatra.commons.utils.cache.CacheDirectory;
import com.allatra.commons.utils.cache.CacheUtils;
import com.allatra.commons.utils.network.FileFromUrlTask;
import com.allatra.helper.Utils;
import com.allatra.service.NetworkTask;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkAPI {

    private Context mContext;
    private Handler mHandler;
    
    public NetworkAPI(Context context, Handler handler){
        mContext = context;
        mHandler = handler;
    }
    
    /**
     * getString throws JSONException when url is missing, so the request is dropped after a stack
     * trace and no callback message of any kind is sent. When skipCached is false, the task may
     * answer from the file cache.
     */
    public void getJSON(String arguments){

        try {
            JSONObject params = new JSONObject(arguments);
            String url = params.getString("url");

            String resultCallback = params.optString("resultCallback");
            String progressCallback = params.optString("progressCallback");
            boolean skipCached = params.optBoolean("skipCached");

            executeTask(new NetworkAPITask(mContext, JavaBridge.NETWORK_GET_JSON_CALLBACK, url, resultCallback, progressCallback, skipCached) );

        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Same flow as getJSON; the two differ only in the callback code, which doInBackground treats
     * the same way, so the receiver decides how to read the text.
     */
    public void getString(String arguments) {

        try {
            JSONObject params = new JSONObject(arguments);
            String url = params.getString("url");

            String resultCallback = params.optString("resultCallback");
            String progressCallback = params.optString("progressCallback");
            boolean skipCached = params.optBoolean("skipCached");

            executeTask(new NetworkAPITask(mContext, JavaBridge.NETWORK_GET_STRING_CALLBACK, url, resultCallback, progressCallback, skipCached) );

        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * The result sent back is the string returned by FileFromUrlTask.load, with skipCached mapped
     * to setRefreshCached.
     */
    public void getFile(String arguments) {

        try {
            JSONObject params = new JSONObject(arguments);
            String url = params.getString("url");

            String resultCallback = params.optString("resultCallback");
            String progressCallback = params.optString("progressCallback");
            boolean skipCached = params.optBoolean("skipCached");

            executeTask(new NetworkAPITask(mContext, JavaBridge.NETWORK_GET_FILE_CALLBACK, url, resultCallback, progressCallback, skipCached) );

        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Runs a NetworkTask with a listener supplied by the caller; unlike the other fetchers, it
     * sends no Handler message itself and leaves reporting to that listener.
     */
    public void getImage(String arguments, Utils.NetworkResultListener listener) {

        try {
            JSONObject params = new JSONObject(arguments);
            String url = params.getString("url");

            boolean skipCached = params.optBoolean("skipCached");

            // NetworkTask flag bits; 0x8 is added only when the cached copy may be used
            NetworkTask task = new NetworkTask(mContext, url, (skipCached ? 0 : 8) | 0x10 | 0x80
                    , "", "", listener, 0, null);

            executeTask(task);


        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * From Honeycomb on, AsyncTask.execute runs tasks one at a time, so the thread pool executor
     * is requested explicitly to let requests run in parallel; before Honeycomb, plain execute
     * already used a pool.
     */
    @SuppressLint("NewApi")
    private void executeTask(AsyncTask<Void, Void, String> task) {

        // Build.VERSION.SDK holds the API level as a string, hence the parse.
        if (Integer.valueOf(android.os.Build.VERSION.SDK) >= android.os.Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute();
        }

    }

    /**
     * Bridge entry for images. The listener turns a load into one NETWORK_GET_IMAGE_CALLBACK
     * message with errorCode 0 and the data, and an error into the same message with an empty
     * result and the task's error code, so callers see one callback kind for both outcomes.
     */
    public void getImage(String arguments) {

        try {
            final JSONObject params = new JSONObject(arguments);

            final String resultCallback = params.optString("resultCallback");
            // optString gives "" for a missing url here, but the inner overload reads url with
            // getString and throws, so such a request ends there with nothing reported.
            final String url = params.optString("url");

            getImage(arguments, new Utils.NetworkResultListener() {
                @Override
                public void onProgressChanged(int progress) {
                }

                @Override
                public void onError(int errorCode, long bytesRead) {
                    reportResult(JavaBridge.NETWORK_GET_IMAGE_CALLBACK, url, resultCallback, "", errorCode);
                }

                @Override
                public void onDataLoaded(Context mContext, String data) {
                    reportResult(JavaBridge.NETWORK_GET_IMAGE_CALLBACK, url, resultCallback, data, 0);
                }
            });

        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }


    /**
     * Posts jsonToSend through the postData constructor, which forces skipCached to false. The
     * task starts with plain execute() rather than executeTask, so from Honeycomb on it runs on
     * AsyncTask's serial executor.
     */
    public void sendJSON(String arguments){
        try{
            JSONObject params = new JSONObject(arguments);
            String url = params.getString("url");
            String jsonToSend = params.optString("jsonToSend");
    
            String resultCallback = params.optString("resultCallback");
            String progressCallback = params.optString("progressCallback");
    
            new NetworkAPITask(mContext, JavaBridge.NETWORK_SEND_JSON_CALLBACK, url, resultCallback, progressCallback, jsonToSend).execute();
    
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * Same as sendJSON, except the body comes from the json field and the task posts it as
     * multipart data.
     */
    public void sendMultipartData(String arguments){
        try{
            JSONObject params = new JSONObject(arguments);
            String url = params.getString("url");
            String jsonToSend = params.optString("json");
        
            String resultCallback = params.optString("resultCallback");
            String progressCallback = params.optString("progressCallback");
        
            new NetworkAPITask(mContext, JavaBridge.NETWORK_SEND_MULTIPART_DATA_CALLBACK, url, resultCallback, progressCallback, jsonToSend).execute();
        
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Builds the same url, callback, result and errorCode shape that NetworkAPITask.onPostExecute
     * sends, so image results look like other fetch results.
     */
    private void reportResult(int reportType, String url, String resultCallback, String result, int errorCode) {
        try {
            JSONObject obj = new JSONObject();
            obj.put("url", url);
            obj.put("callback", resultCallback);
            obj.put("result", result);
            obj.put("errorCode", errorCode);
            mHandler.sendMessage(mHandler.obtainMessage(reportType, obj));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Copies a local file into the cache under the URL's hash name, optionally deleting the
     * source, then reports on NETWORK_GET_FILE_CALLBACK so the receiver handles it like a getFile
     * result. The cache path is sent even when the copy failed; errorCode 1 marks that case.
     */
    public void replaceCachedFile(String arguments){
        try{
            JSONObject params = new JSONObject(arguments);
            String url = params.getString("url");
            String resultCallback = params.optString("resultCallback");
            String filePath = params.optString("filePath");
            boolean deleteSource = params.optBoolean("deleteSource");
            
            int errorType = 0;
    
            String cachedName = StrUtils.getHash(url);
            
            CacheDirectory cacheDirectory = CacheUtils.getAvailableCacheDir(mContext);
            File cacheFile = new File(cacheDirectory.file, cachedName);
            File sourceFile = new File(filePath);
        
            // Any failure while opening, reading or writing, including a missing filePath, lands
            // in the catch below; the source is deleted only after the whole copy has finished.
            try (FileInputStream in = new FileInputStream(sourceFile);
                 FileOutputStream out = new FileOutputStream(cacheFile)) {
            
                byte[] buf = new byte[1024];
                int len;
                // read returns -1 at the end of the stream, which stops the loop; each chunk of up
                // to 1024 bytes is written as soon as it is read.
                while ((len = in.read(buf)) > 0) {
                    out.write(buf, 0, len);
                }
                out.close();
                in.close();
            
                if(deleteSource) sourceFile.delete();
            } catch (Exception e) {
                e.printStackTrace();
                errorType = 1;
            }
            
            JSONObject obj = new JSONObject();
            obj.put("callback", resultCallback);
            obj.put("result", cacheFile.getPath());
            obj.put("errorCode", errorType);
            mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.NETWORK_GET_FILE_CALLBACK, obj) );
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * One request per instance; mCallbackType both selects the work in doInBackground and becomes
     * the what code of the success message.
     */
    public class NetworkAPITask extends AsyncTask<Void, Void, String>{
    
        private String mUrl;
        private String mResultCallback;
        private String mProgressCallback;
        private String mPostData;
        private boolean mSkipCached;
        private Context mContext;
        private int mCallbackType;
        /**
         * Set by resultListener.onError during the background work and read in onPostExecute,
         * where it suppresses the success message after an error has been reported.
         */
        private boolean mError;

        
        public NetworkAPITask(Context context, int callbackType, String url, String resultCallback, String progressCallback, boolean skipCached){
            mContext = context;
            mUrl = url;
            mResultCallback = resultCallback;
            mProgressCallback = progressCallback;
            mSkipCached = skipCached;
            mCallbackType = callbackType;
            mPostData = null;
        }
    
        /**
         * Constructor for uploads: postData holds the body, and caching is never consulted.
         */
        public NetworkAPITask(Context context, int callbackType, String url, String resultCallback, String progressCallback, String postData){
            mContext = context;
            mUrl = url;
            mResultCallback = resultCallback;
            mProgressCallback = progressCallback;
            mSkipCached = false;
            mCallbackType = callbackType;
            mPostData = postData;
        }
    
        @Override
        protected String doInBackground(Void... params) {
            Log.d("Allatra", "NetworkAPITask started");
            String result = "";
            mError = false;
        
            // File and image types return what FileFromUrlTask.load yields; load errors go through
            // resultListener, so mError is set before onPostExecute runs.
            if(mCallbackType == JavaBridge.NETWORK_GET_FILE_CALLBACK || mCallbackType == JavaBridge.NETWORK_GET_IMAGE_CALLBACK) {
    
                result = FileFromUrlTask.with(mContext, mUrl).setRefreshCached(mSkipCached).setOnError((errorCode, bytesRead) -> resultListener.onError(errorCode, bytesRead)).load();
               
            }else if(mCallbackType == JavaBridge.NETWORK_GET_JSON_CALLBACK || mCallbackType == JavaBridge.NETWORK_GET_STRING_CALLBACK) {
               
                // With skipCached the text is fetched directly. Otherwise it goes through the file
                // cache, kept hidden and not refreshed, and the cached file's contents are read
                // back with getJSONFromFile, for the string type as well as the JSON type.
                if (mSkipCached) {
                    result = Utils.getDataFromURL(mContext, mUrl, resultListener);
                } else {
                    String filePath = FileFromUrlTask.with(mContext, mUrl).setMakeItVisible(false).setRefreshCached(false).setOnError((errorCode, bytesRead) -> resultListener.onError(errorCode, bytesRead)).load();
                    result = Utils.getJSONFromFile(filePath);
                }
               
            }else if(mCallbackType == JavaBridge.NETWORK_SEND_JSON_CALLBACK){
               result = Utils.postDataToURL(mContext, mUrl, mPostData, resultListener);
            
           }else if(mCallbackType == JavaBridge.NETWORK_SEND_MULTIPART_DATA_CALLBACK){
                result = Utils.postMultipartDataToURL(mContext, mUrl, mPostData, resultListener);
           }
            
            // Any other callback type falls through with an empty result.
            return result;
        }
    
        @Override
        protected void onPostExecute(String result) {
        
            // Only the success path reports here; an error has already produced a
            // NETWORK_ERROR_CALLBACK message, so a task never reports success after an error.
            if(!mError) {
                try {
                    JSONObject obj = new JSONObject();
                    obj.put("url", mUrl);
                    obj.put("callback", mResultCallback);
                    obj.put("result", result);
                    obj.put("errorCode", 0);
                    mHandler.sendMessage(mHandler.obtainMessage(mCallbackType, obj));
                } catch (JSONException exception) {
                    exception.printStackTrace();
                }
            }
        }
    
        /**
         * Handed to the Utils calls and the FileFromUrlTask error hooks so that failures are
         * reported. Progress and data callbacks do nothing here, because the result travels back
         * through the return value of doInBackground.
         */
        public Utils.NetworkResultListener resultListener = new Utils.NetworkResultListener() {
            @Override
            public void onProgressChanged(int progress) {
            }
        
            @Override
            public void onError(int errorCode, long bytesRead) {
            
                try {
                    Log.e("Allatra", "NetworkAPITask ERROR url=" + mUrl + " errorCode=" + errorCode + " bytesRead=" + bytesRead);
                    mError = true;
                    JSONObject obj = new JSONObject();
                    obj.put("callback", mResultCallback);
                    obj.put("result", mUrl);
                    // The error message carries the URL in result and a fixed errorCode of 1, not
                    // the code received; the real code and byte count reach only the log.
                    obj.put("errorCode", 1);
                    mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.NETWORK_ERROR_CALLBACK, obj) );
                
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        
            @Override
            public void onDataLoaded(Context mContext, String data) {
            }
        };
    }
    
    /**
     * silent defaults to true when absent. The message carries the raw argument string rather than
     * a parsed object and is sent after the call to Utils.clearCache.
     */
    public void clearCache(String arguments){
        try {
            JSONObject params = new JSONObject(arguments);
            boolean silent = params.optBoolean("silent", true);
            
            Utils.clearCache(mContext, true, silent, null);
            mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.NETWORK_CLEAR_CACHE_CALLBACK, arguments) );
            
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * Deletes the cache entry named by the URL's hash, the same name replaceCachedFile writes; no
     * message is sent either way.
     */
    public void deleteCachedItem(String arguments){
    
        try {
            JSONObject params = new JSONObject(arguments);
            String url = params.optString("url");
            
            String cachedName = StrUtils.getHash(url);
            File file = CacheUtils.getFileFromCache(mContext, cachedName).file;
            
            file.delete();
            
        } catch (JSONException exception) {
            exception.printStackTrace();
        }
    }
    
    /**
     * Checks connectivity synchronously and posts the boolean under result, along with the
     * caller's callback.
     */
    public void isConnected(String arguments) {
        try {
            JSONObject params = new JSONObject(arguments);
            String resultCallback = params.optString("resultCallback");
    
            boolean connected = Utils.isConnected(mContext);
            JSONObject obj = new JSONObject();
            obj.put("callback", resultCallback);
            obj.put("result", connected);
            mHandler.sendMessage(mHandler.obtainMessage(JavaBridge.NETWORK_IS_CONNECTED_CALLBACK, obj) );
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
