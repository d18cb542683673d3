/*
 * Checks a server-hosted update list for a newer build of the running app, offers or forces its
 * download, and hands the downloaded package to the system installer only when its signing
 * certificates match the installed app's. checkForUpdates fetches a JSON object keyed by SPID and
 * passes the matching entry to onAppUpdateJSONReceived, which compares the installed versionCode
 * with the entry's "version" and "force_update_if_under" fields. downloadNewVersion uses
 * mFileSize, so onAppUpdateJSONReceived must run on the same instance first. Sync also feeds its
 * "AppUpdate" response entry into onAppUpdateJSONReceived. performAutomaticUpdateCheck limits
 * silent checks to one per 24 hours through the "last_update_date" preference.
 */
package com.allatra.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.allatra.commons.utils.FileUtils;
import com.allatra.service.NetworkTask;
import com.allatra.service.Settings;

import java.io.File;
import java.util.Arrays;
import java.util.GregorianCalendar;
import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUpdate {

    /**
     * Expected download size taken from the entry's "size" field and handed to the download task;
     * it stays 0 until onAppUpdateJSONReceived has run on this instance.
     */
    public int mFileSize;
    /**
     * Context used for every dialog, localized string, preference, network task and package
     * manager lookup in this class.
     */
    public Context mContext;

    public AppUpdate(Context context) {
        super();
        mContext = context;
    }

    /**
     * verbose decides whether "no update" and error outcomes reach the user; silent checks show a
     * dialog only when an update is offered or forced.
     */
    public void checkForUpdates(final boolean verbose) {
        Utils.NetworkResultListener resultListener = new Utils.NetworkResultListener() {

            @Override
            public void onDataLoaded(Context context, String data) {
                try {
                    JSONObject json_all = new JSONObject(data);
                    String spid = Settings.getSPID(mContext);
                    // The list holds one entry per SPID; optJSONObject returns null for an absent
                    // key, which is treated as "no update" rather than as an error.
                    JSONObject json = json_all.optJSONObject(spid);
                    if (json != null) {
                        onAppUpdateJSONReceived(json, verbose);
                    } else {
                        if (verbose) {
                            AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
                            tDialog.setMessage(Localization.getLocalizedText(mContext, "NoUpdates"));
                            tDialog.show();
                        }
                    }
                        
                } catch (JSONException e) {
                    // Response text that is not a JSON object ends up here, and only verbose
                    // checks tell the user.
                    e.printStackTrace();
                    if (verbose) {
                        AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
                        tDialog.setMessage(Localization.getLocalizedText(mContext, "ErrorUpdate"));
                        tDialog.show();
                    }
                }
            }

            @Override
            public void onError(int errorCode, long bytesRead) {
                if (verbose) {
                    AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
                    tDialog.setMessage(Localization.getLocalizedText(mContext, "ErrorUpdate"));
                    tDialog.show();
                }
            }

            @Override
            public void onProgressChanged(int progress) {
            }

        };
        String url = Utils.getLocation(mContext) + "/cloudapp/AppUpdates/AllatraTalk/Android/AppUpdates.txt";
        int flags = 4;
		// Silent checks pass NetworkTask an extra flag bit on top of the base flags.
		if (!verbose) {
			flags = flags | 0x80;
		}
        NetworkTask checkTask = new NetworkTask(mContext, url, flags,
                Localization.getLocalizedText(mContext, "PleaseWait"),
                Localization.getLocalizedText(mContext, "CheckingUpdates"), resultListener, 0, null);
        checkTask.execute();
    }

    /**
     * Picks one of three outcomes. Example: versionCode 12, force_update_if_under 15, version 20
     * gives the forced dialog; versionCode 16 gives the optional dialog; versionCode 20 gives
     * "NoUpdates" only when verbose. optInt yields 0 for missing fields, so an entry without
     * "force_update_if_under" never forces and one without "version" never offers.
     */
    public void onAppUpdateJSONReceived(JSONObject json, final boolean verbose) {
        try {
            int newVersion = json.optInt("version");
            // The entry carries a path relative to Utils.getLocation; the variable is final
            // because both click listeners capture it.
            final String url = Utils.getLocation(mContext) + json.optString("url");
            String description = json.optString("description", "");
            mFileSize = json.optInt("size");
            int force_if_under = json.optInt("force_update_if_under");
            int currentVersion = mContext.getPackageManager().getPackageInfo(
                                                mContext.getPackageName(), 0).versionCode;
            // The forced branch is tested first, so it fires even when "version" is not above the
            // installed versionCode.
            if (currentVersion < force_if_under) {
                AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
                tDialog.setMessage(Localization.getLocalizedText(mContext,
                        "ForceUpdateDescription"));
                // With no cancel and only an OK button, the dialog can only be closed by moving on
                // to the download confirmation.
                tDialog.setCancelable(false);
                tDialog.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        downloadNewVersion(url);
                    }
                });
                tDialog.show();
            } else if (newVersion > currentVersion) {
                AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
                String message = Localization.getLocalizedText(mContext,
                        "UpdateDescription");
                // The "UpdateContains" heading and description are appended only when the entry
                // supplies a non-empty description.
                if (!TextUtils.isEmpty(description)) {
                    message = message + "\n\n" + Localization.getLocalizedText(mContext,
                            "UpdateContains") + "\n" + description;
                }
                tDialog.setMessage(message);
                tDialog.setPositiveButton(Localization.getLocalizedText(mContext,
                        "Install"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        downloadNewVersion(url);
                    }
                });
                tDialog.setNegativeButton(Localization.getLocalizedText(mContext,
                        "Cancel"), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {

                    }
                });
                tDialog.show();
            } else {
                if (verbose) {
                    AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
                    tDialog.setMessage(Localization.getLocalizedText(mContext, "NoUpdates"));
                    tDialog.show();
                }
            }
                
        } catch (PackageManager.NameNotFoundException e) {
            // Raised when the running package cannot be looked up; it is logged and no dialog
            // appears, even for verbose checks.
            e.printStackTrace();
        }
    }

    /**
     * Shows a non-cancelable confirmation, and only its OK button starts the download of url with
     * mFileSize; on success the listener receives the downloaded file's path as data.
     */
    public void downloadNewVersion(final String url) {
        Utils.NetworkResultListener resultListener = new Utils.NetworkResultListener() {

            @Override
            public void onDataLoaded(Context context, String data) {
                File apkfile = new File(data);
                // The download is given a fixed name in its own directory before cache clean-up
                // and verification use it.
                File newName = new File(apkfile.getParentFile(), "new_version.apk");
                apkfile.renameTo(newName);
                
                Utils.clearCache(mContext, true, true, newName);

                // A package whose name or certificates differ from the running app's is deleted
                // and never opened.
                if (!hasMatchingSignature(newName)) {
                    newName.delete();
                    AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
                    tDialog.setMessage(Localization.getLocalizedText(mContext, "ErrorUpdate"));
                    tDialog.show();
                    return;
                }

                // launch the apk
                Intent intent = new Intent(Intent.ACTION_VIEW);// Action_View
                // A file URI may not leave the app from Android 7, so the installer gets the file
                // through the app's FileProvider and the right to read it.
                Uri uri = FileUtils.getUriForFile(mContext, newName);
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                // FLAG_ACTIVITY_NEW_TASK lets startActivity work when mContext is not an Activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
                mContext.startActivity(intent);
            }

            @Override
            public void onError(int errorCode, long bytesRead) {
                // Unlike the check, download errors are always shown, since this path only starts
                // from a button tap.
                AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
                tDialog.setMessage(Localization.getLocalizedText(mContext, "ErrorUpdate"));
                tDialog.show();
            }

            @Override
            public void onProgressChanged(int progress) {
            }

        };
        AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
        tDialog.setMessage(Localization.getLocalizedText(mContext, "AlertUpdate"));
        tDialog.setCancelable(false);
        tDialog.setPositiveButton(Localization.getLocalizedText(mContext, "Ok"), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                NetworkTask downloadTask = new NetworkTask(mContext, url, 60,
                        Localization.getLocalizedText(mContext, "PleaseWait"),
                        Localization.getLocalizedText(mContext, "LoadingUpdate"), resultListener, mFileSize, null);
                downloadTask.execute();
            }
        });
        tDialog.show();
    }

    /**
     * True only when the archive parses, has signatures, declares the same package name as the
     * running app, and its certificate set equals the installed one. Sets ignore order and
     * duplicates: archive {A,B} matches installed {B,A}, while {A} does not match {A,B}.
     */
    private boolean hasMatchingSignature(File apk) {
        PackageManager pm = mContext.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null || archive.signatures.length == 0
                || !mContext.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            Signature[] installed = pm.getPackageInfo(mContext.getPackageName(),
                    PackageManager.GET_SIGNATURES).signatures;
            return installed != null && new HashSet<Signature>(Arrays.asList(installed))
                    .equals(new HashSet<Signature>(Arrays.asList(archive.signatures)));
        } catch (PackageManager.NameNotFoundException e) {
            // Failing to look up the running package counts as a mismatch.
            return false;
        }
    }

    public static void performAutomaticUpdateCheck(Context mContext) {
        try {
            GregorianCalendar now = new GregorianCalendar();
            Long currentDate = now.getTimeInMillis();
            Log.d("Current date", "" + currentDate);
            Long lastUpdate
                = PreferenceManager.getDefaultSharedPreferences(mContext).getLong("last_update_date", 0);
            Log.d("Last update", "" + lastUpdate);
            // 24 * 60 * 60 * 1000 = 86,400,000 ms; with the default of 0, the first call always
            // checks.
            if (currentDate - lastUpdate > 24 * 60 * 60 * 1000) {
                AppUpdate appUpdate = new AppUpdate(mContext);
                appUpdate.checkForUpdates(false);
                SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
                // The time is stored once the task has been started, not when it finishes, so a
                // failed check still waits a full day before the next one.
                preferencesEditor.putLong("last_update_date", currentDate);
                preferencesEditor.commit();
            }
        } catch (Exception e) {
            // Any failure, including preference access, is logged and swallowed so callers never
            // see an exception.
            e.printStackTrace();
        }
    }
 
}
