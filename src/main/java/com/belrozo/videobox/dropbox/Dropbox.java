/*
 * Wraps a Dropbox session for an Android app: starting and ending login, listing a folder and
 * downloading a file to a local cache path, with results reported through DropboxListener. Folder
 * listings and downloads run as background tasks. Each task is kept in one of two lists so
 * cancel() can stop them all, and it removes itself from that list once it posts its result. If
 * the session cannot be built, mSdkSession stays null; login then does nothing, isAuthorized
 * returns false and the background tasks report INTERNAL_ERR. Static helpers decide whether login
 * is possible at all, through a browser or through an installed Dropbox app with an accepted
 * signing certificate.
 */
package com.belrozo.videobox.dropbox;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.pm.Signature;
import android.net.Uri;

import com.dropbox.client2.DropboxAPI;
import com.dropbox.client2.ProgressListener;
import com.dropbox.client2.exception.DropboxException;
import com.dropbox.client2.exception.DropboxIOException;
import com.dropbox.client2.exception.DropboxSSLException;
import com.dropbox.client2.exception.DropboxServerException;
import com.dropbox.client2.exception.DropboxUnlinkedException;
import com.dropbox.client2.session.AppKeyPair;
import com.belrozo.cmmlib.AppUtil;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import us.zoom.androidlib.util.StringUtil;
import us.zoom.androidlib.util.ZMAsyncTask;

public class Dropbox {
    private static final String TAG = "Dropbox";
    /**
     * Intent action queried together with the Dropbox app package in hasDropboxApp to find an
     * activity that can handle login.
     */
    private static final String ACTION_AUTHENTICATE_V2 = "com.dropbox.android.AUTHENTICATE_V2";

    // Signing certificates accepted for the installed Dropbox app
    private static final String DROPBOX_APP_SIGNATURES[] = {
            "308202223082018b02044bd207bd300d06092a864886f70d01010405003058310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f3110300e060355040a130744726f70626f783112301006035504031309546f6d204d65796572301e170d3130303432333230343930315a170d3430303431353230343930315a3058310b3009060355040613025553310b3009060355040813024341311630140603550407130d53616e204672616e636973636f3110300e060355040a130744726f70626f783112301006035504031309546f6d204d6579657230819f300d06092a864886f70d010101050003818d0030818902818100ac1595d0ab278a9577f0ca5a14144f96eccde75f5616f36172c562fab0e98c48ad7d64f1091c6cc11ce084a4313d522f899378d312e112a748827545146a779defa7c31d8c00c2ed73135802f6952f59798579859e0214d4e9c0554b53b26032a4d2dfc2f62540d776df2ea70e2a6152945fb53fef5bac5344251595b729d4810203010001300d06092a864886f70d01010405000381810055c425d94d036153203dc0bbeb3516f94563b102fff39c3d4ed91278db24fc4424a244c2e59f03bbfea59404512b8bf74662f2a32e37eafa2ac904c31f99cfc21c9ff375c977c432d3b6ec22776f28767d0f292144884538c3d5669b568e4254e4ed75d9054f75229ac9d4ccd0b7c3c74a34f07b7657083b2aa76225c0c56ffc",
            "308201e53082014ea00302010202044e17e115300d06092a864886f70d01010505003037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f6964204465627567301e170d3131303730393035303331375a170d3431303730313035303331375a3037310b30090603550406130255533110300e060355040a1307416e64726f6964311630140603550403130d416e64726f696420446562756730819f300d06092a864886f70d010101050003818d003081890281810096759fe5abea6a0757039b92adc68d672efa84732c3f959408e12efa264545c61f23141026a6d01eceeeaa13ec7087087e5894a3363da8bf5c69ed93657a6890738a80998e4ca22dc94848f30e2d0e1890000ae2cddf543b20c0c3828deca6c7944b5ecd21a9d18c988b2b3e54517dafbc34b48e801bb1321e0fa49e4d575d7f0203010001300d06092a864886f70d0101050500038181002b6d4b65bcfa6ec7bac97ae6d878064d47b3f9f8da654995b8ef4c385bc4fbfbb7a987f60783ef0348760c0708acd4b7e63f0235c35a4fbcd5ec41b3b4cb295feaa7d5c27fa562a02562b7e1f4776b85147be3e295714986c4a9a07183f48ea09ae4d3ea31b88d0016c65b93526b9c45f2967c3d28dee1aff5a5b29b9c2c8639" };

    /**
     * Stays null when the constructor's session setup throws, so callers and tasks test it before
     * use.
     */
    private DropboxSession mSdkSession;
    /**
     * Tasks still in flight. Each is added before execute(), removed in its own onPostExecute and
     * cleared in bulk by cancel().
     */
    private ArrayList<AsyncLoadDir> mDirAsyncLoader = new ArrayList<AsyncLoadDir>();
    private ArrayList<AsyncFileDownload> mAsyncFileDownloads = new ArrayList<AsyncFileDownload>();

    /**
     * Null until setListener is called; every callback site skips the call while it is null.
     */
    private DropboxListener mListener = null;
    /**
     * Set as soon as login starts and cleared by logout, so it records a login attempt and not
     * whether authorization succeeded; isAuthorized checks the session for that.
     */
    private boolean mbHasLogin = false;

    private DropboxChangeListener mChangeListener = null;

    /**
     * The listener argument becomes the change listener only; load callbacks need a separate
     * setListener call.
     */
    public Dropbox(Context ctx, DropboxChangeListener listener) {
        mListener = null;
        mChangeListener = listener;
        // Any Throwable from building the session is swallowed, leaving mSdkSession null.
        try {
            mSdkSession = new DropboxSession(ctx);
        } catch (Throwable e) {
        }
    }

    /**
     * Yields false on any Throwable, otherwise whatever DropboxSession reports.
     */
    public static boolean setAppKeyPair(Context ctx, String key, String secret) {
        try {
            return DropboxSession.setAppKeyPair(ctx, key, secret);
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * Yields null on any Throwable.
     */
    public static AppKeyPair getAppKeyPair(Context ctx) {
        try {
            return DropboxSession.getAppKeyPair(ctx);
        } catch (Throwable e) {
            return null;
        }
    }

    public void setListener(DropboxListener listener) {
        mListener = listener;
    }

    public void login(Context ctx) {
        if (mSdkSession == null) {
            return;
        }
        mbHasLogin = true;
        mSdkSession.startAuth(ctx);
    }

    public void logout() {
        mbHasLogin = false;
        if (mSdkSession != null) {
            mSdkSession.close();
        }
        // Notified even when there is no session to close.
        mChangeListener.onLogout(this);
    }

    public void refreshAuthStatus() {
        mSdkSession.endAuth();
    }

    public boolean hasLogin() {
        return mbHasLogin;
    }

    public boolean isAuthorized() {
        return mSdkSession != null && mSdkSession.isAuthed();
    }

    /**
     * The auth check only applies when a session exists. With a session that is not authed it
     * returns false; with no session the task still starts and reports INTERNAL_ERR. A null or
     * empty dir also returns false and starts nothing.
     */
    public boolean loadDir(String dir) {
        if (mSdkSession != null && !mSdkSession.isAuthed()) {
            return false;
        }
        if (dir == null || dir.length() <= 0) {
            return false;
        }
        asyncLoadDir(dir);
        return true;
    }

    /**
     * Always returns true. Cancels every task, then empties both lists, so a task's later
     * onPostExecute finds itself absent and removes nothing.
     */
    public boolean cancel() {
        if (mDirAsyncLoader.size() > 0) {
            for (AsyncLoadDir loader : mDirAsyncLoader) {
                loader.cancel(true);
            }
            mDirAsyncLoader.clear();
        }
        if (mAsyncFileDownloads.size() > 0) {
            for (AsyncFileDownload loader : mAsyncFileDownloads) {
                loader.cancel(true);
            }
            mAsyncFileDownloads.clear();
        }
        return true;
    }

    public boolean loadFile(String path, String name) {
        // The local target is derived from the file name and remote path; if none comes back, no
        // download starts and false is returned. Authorization is not checked here, so failures
        // surface later through onLoadFile.
        String outPath = AppUtil.getShareCachePathByExtension(name, path);
        if (StringUtil.isEmptyOrNull(outPath)) {
            return false;
        }

        AsyncFileDownload fileDownloader = new AsyncFileDownload(path, outPath);
        mAsyncFileDownloads.add(fileDownloader);
        fileDownloader.execute();

        return true;
    }

    private void asyncLoadDir(String dir) {
        AsyncLoadDir loader = new AsyncLoadDir(dir);
        mDirAsyncLoader.add(loader);
        loader.execute();
    }

    /**
     * Maps null or "" to the root "/". Reached only through AsyncLoadDir, where loadDir has
     * already rejected empty input.
     */
    protected String checkDir(String dir) {
        if (dir == null || dir.equals("")) {
            dir = "/";
        }
        return dir;
    }

    /**
     * Turns SDK exceptions into DropboxResult codes for both task types. Branches are tested in
     * order, so an exception matching several instanceof checks takes the first. Types not listed
     * stay INTERNAL_ERR.
     */
    private DropboxResult parseDropboxException(DropboxException e) {
        if (e == null) {
            return DropboxResult.INTERNAL_ERR;
        }
        DropboxResult ret = DropboxResult.INTERNAL_ERR;
        if (e instanceof DropboxUnlinkedException) {
            ret = DropboxResult.UNLINKED;
        } else if (e instanceof DropboxSSLException) {
            ret = DropboxResult.SSL_EXCEPTION;
        } else if (e instanceof DropboxServerException) {
            DropboxServerException serverException = (DropboxServerException) e;
            // Worked cases: 503, 500 and 502 become SERVICE_UNAVAILABLE; 302 is treated like 404
            // as NOT_FOUND; a 409 falls to default and stays INTERNAL_ERR.
            switch (serverException.error) {
                case DropboxServerException._400_BAD_REQUEST:
                    ret = DropboxResult.INTERNAL_ERR;
                    break;
                case DropboxServerException._401_UNAUTHORIZED:
                    ret = DropboxResult.UNAUTHORIZED;
                    break;
                case DropboxServerException._302_FOUND:
                case DropboxServerException._404_NOT_FOUND:
                    ret = DropboxResult.NOT_FOUND;
                    break;
                case DropboxServerException._406_NOT_ACCEPTABLE:
                    ret = DropboxResult.NOT_ACCEPTABLE;
                    break;
                case DropboxServerException._507_INSUFFICIENT_STORAGE:
                    ret = DropboxResult.INSUFFICIENT_STORAGE;
                    break;
                case DropboxServerException._503_SERVICE_UNAVAILABLE:
                case DropboxServerException._500_INTERNAL_SERVER_ERROR:
                case DropboxServerException._502_BAD_GATEWAY:
                    ret = DropboxResult.SERVICE_UNAVAILABLE;
                    break;
                default:
                    break;
            }
        } else if (e instanceof DropboxIOException) {
            ret = DropboxResult.IO_EXCEPTION;
        }
        return ret;
    }

    /**
     * Login counts as supported if either route is available.
     */
    public static boolean isDropboxLoginSupported(Context ctx) {
        return canAuthViaBrowser(ctx) || hasDropboxApp(ctx);
    }

    private static boolean canAuthViaBrowser(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        if (pm == null) {
            return false;
        }
        String url = "https://www.dropbox.com:443";
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // True when any activity accepts a default-category VIEW of the site URL.
        List<ResolveInfo> resolveInfos = pm.queryIntentActivities(browserIntent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfos != null && resolveInfos.size() > 0) {
            return true;
        }
        return false;
    }

    private static boolean hasDropboxApp(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        Intent intent = new Intent();
        intent.setPackage("com.dropbox.android");
        intent.setAction(ACTION_AUTHENTICATE_V2);
        List<ResolveInfo> infos = pm.queryIntentActivities(intent, 0);

        // Exactly one matching activity must exist; zero or several both give false.
        if (infos == null || 1 != infos.size()) {
            return false;
        }

        // Resolves again to learn which package answers, then reads that package's signatures.
        ResolveInfo resolved = pm.resolveActivity(intent, 0);
        if (resolved == null) {
            return false;
        }

        PackageInfo info;
        try {
            info = pm.getPackageInfo(resolved.activityInfo.packageName,
                    PackageManager.GET_SIGNATURES);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }

        // Each signature's toCharsString hex text is compared with every accepted string. Any
        // single match gives true; no match gives false.
        for (Signature signature : info.signatures) {
            for (String s : DROPBOX_APP_SIGNATURES) {
                if (s.equals(signature.toCharsString())) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Lists one folder in the background and hands its child entries to mListener.onLoadDir.
     */
    private class AsyncLoadDir extends ZMAsyncTask<Void, Long, DropboxResult> {
        private String mDir;
        private ArrayList<DropboxAPI.Entry> mFileEntries = new ArrayList<DropboxAPI.Entry>();
        /**
         * Set by onCancelled and tested both before and after the network call, so a cancel seen
         * at either point yields CANCELED.
         */
        private boolean mCanceled = false;

        public AsyncLoadDir(String dir) {
            mDir = checkDir(dir);
        }

        @Override
        protected void onCancelled() {
            mCanceled = true;
        }

        @Override
        protected DropboxResult doInBackground(Void... params) {
            if (mCanceled) {
                return DropboxResult.CANCELED;
            }
            if (mSdkSession == null) {
                return DropboxResult.INTERNAL_ERR;
            }
            // Emptied first so a failed call leaves no stale entries for onPostExecute to report.
            mFileEntries.clear();
            try {
                // Asks for the entry of mDir with its contents, passing 1000 as the entry cap and
                // true to list children.
                DropboxAPI.Entry entry = mSdkSession.metadata(mDir, 1000, null, true, null);
                // A missing entry or a path that names a file gives INTERNAL_ERR with an empty
                // list.
                if (entry == null || !entry.isDir) {
                    return DropboxResult.INTERNAL_ERR;
                }
                if (entry.contents != null) {
                    mFileEntries.addAll(entry.contents);
                }
            } catch (DropboxException e) {
                return parseDropboxException(e);
            }
            if (mCanceled) {
                return DropboxResult.CANCELED;
            }
            return DropboxResult.OK;
        }

        @Override
        protected void onPostExecute(DropboxResult result) {
            // Reports every outcome, including errors and CANCELED. On CANCELED after a successful
            // call, the gathered entries are still passed on.
            if (null != mListener) {
                mListener.onLoadDir(result, mDir, mFileEntries);
            }
            if (mDirAsyncLoader.contains(this)) {
                mDirAsyncLoader.remove(this);
            }
        }

    }

    /**
     * Downloads one remote file into mOutPath, forwarding byte progress and the final result to
     * mListener.
     */
    private class AsyncFileDownload extends ZMAsyncTask<Void, Long, DropboxResult> {
        private String mOutPath;
        private String mPath;

        private boolean mCanceled = false;

        public AsyncFileDownload(String path, String outPath) {
            mOutPath = outPath;
            mPath = path;
        }

        @Override
        protected DropboxResult doInBackground(Void... params) {
            // A null session, a null out path or an empty remote path fails before any file is
            // opened.
            if (mSdkSession == null || mOutPath == null || (mPath == null || mPath.length() <= 0)) {
                return DropboxResult.INTERNAL_ERR;
            }
            if (mCanceled) {
                return DropboxResult.CANCELED;
            }

            DropboxResult result = DropboxResult.INTERNAL_ERR;
            OutputStream fs = null;
            try {
                // Opening the stream creates or truncates the local file. If it cannot be opened,
                // the FileNotFoundException branch returns the preset INTERNAL_ERR.
                fs = new FileOutputStream(mOutPath);
                mSdkSession.getFile(mPath, null, fs, mProgressListener);
                result = DropboxResult.OK;
            } catch (FileNotFoundException e) {
                return result;
            } catch (DropboxException e) {
                return parseDropboxException(e);
            } finally {
                // Runs on every exit, including the early returns in the catch blocks. An
                // IOException from close is ignored and does not change the result.
                if (null != fs) {
                    try {
                        fs.close();
                    } catch (IOException e) {
                    }
                }
            }
            // A cancel seen after the download finished reports CANCELED even though the file was
            // fully written.
            if (mCanceled) {
                return DropboxResult.CANCELED;
            }
            return result;
        }

        @Override
        protected void onCancelled() {
            mCanceled = true;
        }

        /**
         * Bridges SDK progress callbacks into publishProgress, passing current first and total
         * second.
         */
        private ProgressListener mProgressListener = new ProgressListener() {
            @Override
            public void onProgress(long current, long total) {
                publishProgress(Long.valueOf(current),
                        Long.valueOf(total));
            }
        };

        @Override
        protected void onProgressUpdate(Long... params) {
            // Index order matches mProgressListener: current at 0, total at 1.
            long current = params[0].longValue();
            long total = params[1].longValue();
            if (null != mListener) {
                mListener.onLoadFileProgress(current, total);
            }
        }

        @Override
        protected void onPostExecute(DropboxResult result) {
            // Called for success and failure alike, with the remote path and the local target.
            if (null != mListener) {
                mListener.onLoadFile(result, mPath, mOutPath);
            }
            if (mAsyncFileDownloads.contains(this)) {
                mAsyncFileDownloads.remove(this);
            }
        }
    }

    /**
     * Callbacks for load results. onLoadDir receives the folder path normalized by checkDir.
     */
    public interface DropboxListener {
        public void onLoadDir(DropboxResult retValue, String dir, List<DropboxAPI.Entry> contents);

        public void onLoadFile(DropboxResult retValue, String filePath, String outPath);

        public void onLoadFileProgress(long current, long total);
    }

    /**
     * Notified from logout with the Dropbox instance that logged out.
     */
    public interface DropboxChangeListener {
        public void onLogout(Dropbox db);
    }
}
