/*
 * Exchanges data with the sync service: posts a report of device info and stored lesson results
 * together with stored timestamps, then merges the answer into default SharedPreferences under
 * keys prefixed with the user ID. performSync builds the URL and report and, on success, clears
 * the stored lesson results, passes any "AppUpdate" entry to AppUpdate.onAppUpdateJSONReceived,
 * saves owned package IDs, merges per-package progress through updateLessonProgress, commits once
 * and reports through SyncResultListener. Timestamps received are stored and sent back on the next
 * sync. performAutomaticSyncCheck runs this only for logged-in users, at most hourly, adding the
 * app version when its own hourly check is due.
 */
package com.allatra.helper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;

import com.allatra.service.NetworkTask;
import com.allatra.service.Settings;

import java.util.GregorianCalendar;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Sync {

    public interface SyncResultListener{
        /**
         * errorCode is 0 with change flags on success, or the NetworkTask error code with both
         * flags false; it is not called when the response fails to parse or the report cannot be
         * built.
         */
        void onSyncFinish(int errorCode, boolean ownedPackagesChanged, boolean learningProgressChanged);
    }

    public int mFileSize;
    public Context mContext;

    public Sync(Context context) {
        super();
        mContext = context;
    }

    /**
     * Merges incoming per-package progress into preference strings keyed
     * "<userId>syncPackage<packageId>", for example user "u7" and package "p3" give
     * "u7syncPackagep3". Writes go only to prefsEditor, so the caller must commit; returns true
     * when anything was written or merged.
     */
    public boolean updateLessonProgress (String userId, JSONObject learningProgressJson,
            SharedPreferences prefs, SharedPreferences.Editor prefsEditor) {
        boolean bLessonProgressChanged = false;
        try {
            Iterator<?> iter = learningProgressJson.keys();
            while (iter.hasNext()) {
                String packageId = (String)iter.next();
                // The timestamp shares the object with package IDs; any other non-object value
                // makes getJSONObject throw, ending the loop with earlier edits still in the
                // editor.
                if (!packageId.equals("learningProgressTimestamp")) {
                    JSONObject packageJson = learningProgressJson.getJSONObject(packageId);
                    Log.d("Allatra", "Sync.jsp: processing package" + packageId);

                    // lessonsNodeJson is null when the incoming package has no "lessons" object,
                    // which disables the lesson merge below.
                    JSONObject lessonsNodeJson = null;
                    if (packageJson != null) {
                        lessonsNodeJson = packageJson.optJSONObject("lessons");
                    }
                    if (packageJson != null) {
                        String key = String.format("%ssyncPackage%s", userId, packageId);
                        String savedPackageProgressString = prefs.getString(key, null);
                        JSONObject savedPackageProgressJson = null;
                            JSONObject savedLessonsProgressJson = null;
                            if (savedPackageProgressString != null) {
                                // A saved string that fails to parse leaves
                                // savedPackageProgressJson null, so the incoming package then
                                // replaces it whole.
                                try {
                                    savedPackageProgressJson = new JSONObject(savedPackageProgressString);
                                    if (savedPackageProgressJson != null) {
                                        savedLessonsProgressJson = savedPackageProgressJson.optJSONObject("lessons");
                                        // A saved package lacking "lessons" gets an empty object
                                        // so incoming lessons still have somewhere to merge.
                                        if (savedLessonsProgressJson == null) {
                                            savedPackageProgressJson.put("lessons", new JSONObject());
                                            savedLessonsProgressJson = savedPackageProgressJson.optJSONObject("lessons");
                                        }
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        // save data to preferences
                        if (savedPackageProgressJson != null) {
                            //set orderByTopic and orderByLesson values for package
                            final String[] ORDER_ITEMS = {"orderByTopic", "orderByLesson"};
                            // Incoming "orderByTopic" and "orderByLesson" values overwrite the
                            // saved ones as strings.
                            for (int i = 0; i < ORDER_ITEMS.length; i++) {
                                String item = ORDER_ITEMS [i];
                                if (packageJson.has(item)) {
                                    savedPackageProgressJson.put(item, packageJson.getString(item));
                                    bLessonProgressChanged = true;
                                }
                            }

                            if (savedLessonsProgressJson != null && lessonsNodeJson != null) {
                                Log.d("Allatra", "Sync.jsp: package"+ packageId +"already exists in preferences");
                                // Lesson progress already exists in SharedPreferences,
                                // add all lessons from incoming JSON to the most updated list of lessons
                                // (the ones in shared preferences)
                                Iterator<?> lessonIter = lessonsNodeJson.keys();
                                // Each incoming lesson overwrites its saved entry and saved
                                // lessons absent from the server survive: saved {L1:"a",L2:"b"}
                                // plus incoming {L2:"c",L3:"d"} gives {L1:"a",L2:"c",L3:"d"}.
                                while (lessonIter.hasNext()) {
                                    String lessonId = (String)lessonIter.next();
                                    // getString coerces non-string values, so lesson progress is
                                    // always stored as a string.
                                    String lessonProgress = lessonsNodeJson.getString(lessonId);
                                    savedLessonsProgressJson.put(lessonId, lessonProgress);
                                    // Reported as changed for every incoming lesson, even when the
                                    // value was already identical.
                                    bLessonProgressChanged = true;
                                }
                            }
                            prefsEditor.putString(key, savedPackageProgressJson.toString());

                        } else {
                            //Put the whole thing to preferences
                            prefsEditor.putString(key, packageJson.toString());
                            // With no readable saved copy, the incoming package is stored
                            // verbatim.
                            bLessonProgressChanged = true;
                        }
                    }
                }
            }
            // Stored under "<userId>learningProgressTimestamp" so performSync sends it as
            // learningProgressTimestamp next time.
            String incomingTimestamp = learningProgressJson.optString("learningProgressTimestamp");
            if (!TextUtils.isEmpty(incomingTimestamp)){
                Log.d("Allatra", "Sync.jsp: learningProgressTimestamp is "+ incomingTimestamp);
                prefsEditor.putString(userId+"learningProgressTimestamp", incomingTimestamp);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return bLessonProgressChanged;
    }
    /**
     * verbose controls user-facing dialogs, isUpdateWithVersion adds the app version and handles
     * the "AppUpdate" entry, sendDeviceInfo adds device info to the report.
     */
    public void performSync(final boolean verbose, final boolean isUpdateWithVersion, final boolean sendDeviceInfo,
    		final SyncResultListener resultCallback) {
        Utils.NetworkResultListener resultListener = new Utils.NetworkResultListener() {

            @Override
            public void onDataLoaded(Context context, String data) {
                try {
                    boolean bOwnedPackagesChanged = false;
                    boolean bLessonProgressChanged = false;
                    String userId = Utils.getUserId(context);
                    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
                    SharedPreferences.Editor prefsEditor = prefs.edit();
                    // Uses the same key the report's LessonResults came from; emptying it means
                    // results sent with this request are not sent again. It only takes effect at
                    // the final commit, so a response that fails to parse keeps them for the next
                    // sync.
                    String serverLessonResultsKey = userId + "lessonResults";
                    // delete lesson results in preferences
                    prefsEditor.putString(serverLessonResultsKey, "");

                    JSONObject json_all = new JSONObject(data);
                    if (isUpdateWithVersion) {
                        // A missing "AppUpdate" entry tells verbose callers there is no update.
                        JSONObject json = json_all.optJSONObject("AppUpdate");
                        if (json != null) {
                            AppUpdate appUpdate = new AppUpdate(context);
                            appUpdate.onAppUpdateJSONReceived(json, verbose);
                        } else {
                            if (verbose) {
                                AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
                                tDialog.setMessage(Localization.getLocalizedText(mContext, "NoUpdates"));
                                tDialog.show();
                            }
                        }
                    }

                    JSONObject ownedProductsJson = json_all.optJSONObject("ownedPackages");
                    if (ownedProductsJson != null) {
                        // Owned IDs are replaced as a whole, and the changed flag is set whenever
                        // the array is present, even if it matches what was stored.
                        JSONArray incomingOwnedPackageIds = ownedProductsJson.optJSONArray("ownedPackageIds");
                        if (incomingOwnedPackageIds != null) {
                            // save owned products
                            prefsEditor.putString(userId+"ownedPackages", incomingOwnedPackageIds.toString());
                            bOwnedPackagesChanged = true;
                            String incomingTimestamp = ownedProductsJson.optString("ownedPackagesTimestamp");
                            if (!TextUtils.isEmpty(incomingTimestamp)){
                                prefsEditor.putString(userId+"ownedPackagesTimestamp", incomingTimestamp);
                            }
                        }
                    }
                    JSONObject packagesJson = json_all.optJSONObject("packages");
                    if (packagesJson != null) {
                        bLessonProgressChanged = updateLessonProgress(userId, packagesJson, prefs, prefsEditor);
                    }
                    // One commit applies the cleared lesson results, owned packages, progress and
                    // timestamps together.
                    prefsEditor.commit();
                    // report to the caller which data changed
                    if (resultCallback != null) {
                    	resultCallback.onSyncFinish(0, bOwnedPackagesChanged, bLessonProgressChanged);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onError(int errorCode, long bytesRead) {
                if (verbose) {
                    AlertDialog.Builder tDialog = new AlertDialog.Builder(mContext);
                    tDialog.setMessage(Localization.getLocalizedText(mContext, "ErrorUpdate"));
                    tDialog.show();
                }
            	// Network failures still reach the caller, with no change flags set.
            	if (resultCallback != null) {
            		resultCallback.onSyncFinish(errorCode, false, false);
            	}
            }

            @Override
            public void onProgressChanged(int progress) {
            }

        };
        String spid = Settings.getSPID(mContext);
        String userId = Utils.getUserId(mContext);
        // "0" is sent for both timestamps when nothing has been stored yet for this user.
        String ownedPackagesTimestamp
            = PreferenceManager.getDefaultSharedPreferences(mContext).getString(userId + "ownedPackagesTimestamp", "0");
        String learningProgressTimestamp
            = PreferenceManager.getDefaultSharedPreferences(mContext).getString(userId + "learningProgressTimestamp", "0");
        String url = null;
        try {
            url = String.format("%s/service/sync.jsp?SPID=%s&UserId=%s&ownedPackagesTimestamp=%s",
                Settings.getAPIHost(mContext), spid, userId, ownedPackagesTimestamp);
            url = url + "&learningProgressTimestamp=" + learningProgressTimestamp;
            if (isUpdateWithVersion) {
                // The version is sent only when the response's "AppUpdate" entry will be used.
                int currentVersion = Utils.getBuildVersion(mContext);
                url = url + "&appVersion=" + currentVersion;
            }
            // append platform value
            String platform = Settings.getAppConfigValue(mContext, "platform_name");
            if (!TextUtils.isEmpty(platform)) {
                url = url + "&platform=" + platform;
            }

    	    // Same base flags as AppUpdate's check, with the extra bit for silent runs.
    	    int flags = 4;
    		if (!verbose) {
    			flags = flags | 0x80;
    		}
    		
    		// The report is always posted; with no device info and no lesson results reportData is
    		// "report={}".
    		JSONObject report = new JSONObject();
    		JSONObject deviceInfoJson;
    		if (sendDeviceInfo) {
    		    deviceInfoJson = DeviceInfo.getDeviceInfo(mContext);
    		    if (deviceInfoJson != null) {
    		        report.put("DeviceInfo", deviceInfoJson);
    		    }
    		}
    		
    		String lessonResultsKey = userId + "lessonResults";
            String serverLessonResults = PreferenceManager.getDefaultSharedPreferences(mContext).getString(lessonResultsKey, "");
            if (!TextUtils.isEmpty(serverLessonResults)) {
                try {
                    // Stored results that do not parse, or parse to an empty array, are left out
                    // of the report.
                    JSONArray lessonResultsJson = new JSONArray(serverLessonResults);
                    if (lessonResultsJson != null && lessonResultsJson.length() > 0) {
                        report.put("LessonResults", lessonResultsJson);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
    		String reportData = "report=" + report.toString();
            // FLAG_POST_DATA is combined with the flags and the report string goes in as the final
            // constructor argument.
            NetworkTask checkTask = new NetworkTask(mContext, url, flags | NetworkTask.FLAG_POST_DATA,
                    Localization.getLocalizedText(mContext, "PleaseWait"),
                    Localization.getLocalizedText(mContext, "CheckingUpdates"), resultListener, 0, reportData);
            checkTask.execute();
        } catch (JSONException e1) {
            // A failure while building the report means no request is made and resultCallback is
            // never called.
            e1.printStackTrace();
        }
    
    }

    /**
     * Runs silently, with device info, only when the user is logged in and more than an hour has
     * passed since the last automatic sync.
     */
    public static void performAutomaticSyncCheck(Context mContext, SyncResultListener resultListener) {
        try {
            // limit automatic checks to no more than one an hour
	    if (Settings.checkIsLogged(mContext)) {
		GregorianCalendar now = new GregorianCalendar();
		Long currentDate = now.getTimeInMillis();
		Log.d("Current date", "" + currentDate);
		Long lastUpdate
		    = PreferenceManager.getDefaultSharedPreferences(mContext).getLong("last_sync_date", 0);
		Log.d("Last update", "" + lastUpdate);
		// 60 * 60 * 1000 = 3,600,000 ms; a default of 0 makes the first call sync.
		if (currentDate - lastUpdate > 60 * 60 * 1000) {
		    Long lastAppUpdateCheck = PreferenceManager.getDefaultSharedPreferences(mContext).getLong("last_app_update_check_date", 0);
		    // The version check keeps its own timestamp, so it is added only when its own hour has
		    // also passed, for example after it was skipped on an earlier sync.
		    boolean isUpdateWithVersion = (currentDate - lastAppUpdateCheck > 60 * 60 * 1000);
		    Sync sync = new Sync(mContext);
		    sync.performSync(false, isUpdateWithVersion, true, resultListener);
		    SharedPreferences.Editor preferencesEditor = PreferenceManager.getDefaultSharedPreferences(mContext).edit();
		    // Both timestamps are stored as soon as the sync starts, so a failed request still
		    // waits an hour before retrying.
		    preferencesEditor.putLong("last_sync_date", currentDate);
		    if (isUpdateWithVersion) {
			// also remember the app version update check
			preferencesEditor.putLong("last_app_update_check_date", currentDate);
		    }
		    preferencesEditor.commit();
		}
	    }
        } catch (Exception e) {
            // Any failure is logged and swallowed so background callers never see an exception.
            e.printStackTrace();
        }
    }
}
