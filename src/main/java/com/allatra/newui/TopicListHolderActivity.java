package com.allatra.newui;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.allatra.AllatraActivity;
import com.allatra.R;
import com.allatra.SettingsActivity;
import com.allatra.WIGActivity;
import com.allatra.helper.Sync;
import com.allatra.helper.Utils;
import com.allatra.service.NetworkTask;
import com.allatra.service.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Topic List Activity
 * Activity used to display a list of topic for a particular package package from an ER
 */
public class TopicListHolderActivity extends AllatraActivity {
    /** Package Title */
    protected TextView mPkgName;
    /** List of Topics */
    protected LinearLayout mTopicList;
    /** Progress Bar */
    protected ProgressBar mTopicProgressBar;
    /** Button showing/prompting for package purchase */
    protected Button mPurchase;
    /** Preload Button */
    protected Button mPreload;
    /** Adapter to manage displaying of topic items */
    protected NewTopicListAdapter mAdapter;
    /** Id of Package user interacted with */
    protected String mPackageId;
    /** Id of ER initiator category */
    protected String mCategoryId;
    /** Package duration used for Purchase */
    protected String mPackageDuration;
    /** Package price used for Purchase */
    protected String mPackagePrice;
    /** Name of Package, passed to next Activity */
    protected String mPackageName;
    /** Photo(?) of Package, passed to next Activity */
    protected String mPackagePhoto;
    /**
     * Flag to indicate ownership of required package
     */
    protected String mIsOwned;
    /** Asynchronous task which retrieves/loads topics */
    protected NetworkTask mLoadTask;
    /** Handler used to post loaded topic data to the UI thread */
    protected Handler mHandler;

    /** Loads a list of the topics */
    protected void loadTopics() {
        // Clears the previous package's rows and buttons before the new load, so nothing stale
        // shows while the progress bar runs.
        mPurchase.setVisibility(View.GONE);
        mPreload.setVisibility(View.GONE);
        mTopicList.removeAllViews();
        mTopicProgressBar.setVisibility(View.VISIBLE);

        Utils.NetworkResultListener resultListener = new Utils.NetworkResultListener() {

            // Captures the ids at request time so run() can drop responses for a package or
            // category no longer shown. Both fields must be non-null here, or this throws
            // NullPointerException.
            private String packageId = mPackageId.substring(0);
            private String categoryId = mCategoryId.substring(0);

            @Override
            public void onDataLoaded(Context context, String url) {
                // The file is read on the callback's thread; parsing and all view changes are
                // posted to mHandler.
                final String data = Utils.getJSONFromFile(url);

                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        try {
                            JSONObject json = new JSONObject(data);

                            // Make sure this data is valid - avoid race condition
                            // between multiple data loads
                            if (packageId.equals(mPackageId) && categoryId.equals(mCategoryId)) {
                                // Must run before reading Topics. It rewrites IsOwned, Locked and
                                // PassedLessonNum inside json, and the adapter reads those merged
                                // values.
                                updateFromPreferences(json);

                                JSONArray topics = json.getJSONArray("Topics"); // Get topics
                                
                                mTopicProgressBar.setVisibility(View.INVISIBLE);

                                // Only the exact string "false" shows the purchase button; any
                                // other value builds the adapter as whole-package owned.
                                if ("false".equals(mIsOwned)) {
                                    mAdapter = new NewTopicListAdapter(getBaseContext(), R.layout.topic_item, topics, false);
                                    mPurchase.setVisibility(View.VISIBLE);
                                } else {
                                    mAdapter = new NewTopicListAdapter(getBaseContext(), R.layout.topic_item, topics, true);
                                    mPurchase.setVisibility(View.GONE);
                                }

                                mPreload.setVisibility(View.VISIBLE);

                                // Rows are built eagerly into a LinearLayout with no view reuse.
                                // Because the list was emptied first, indexOfChild matches the
                                // adapter position.
                                for (int i = 0; i < mAdapter.getCount(); i++) {
                                    View v = mAdapter.getView(i, null, mTopicList);
                                    mTopicList.addView(v);
                                    v.setOnClickListener(new View.OnClickListener() {
                                        public void onClick(View v) {
                                            onTopicItemClick(mTopicList, v, mTopicList.indexOfChild(v), v.getId());
                                        }
                                    });
                                }
                            }
                        } catch (JSONException e) {
                            showJSONError();
                        }
                    }
                };

                // Views may only be touched on the UI thread, so the parsed result is handed over
                // through mHandler.
                mHandler.post(r);

            }

            @Override
            public void onError(int status, long time) {
                // The status and time are not passed on; a generic error is shown.
                Utils.showError(TopicListHolderActivity.this, new Throwable());
            }

            @Override
            public void onProgressChanged(int percentage) {
            }
        };

        // Asynchronous task which loads data from supplied URL
        NetworkTask getTopics = new NetworkTask(
                this,
                getTopicsURL(),
                8,
                "",
                "",
                resultListener,
                0,
                null);

        // Only one load is tracked; starting this one cancels any earlier pending load.
        startLoadTask(getTopics);
    }

    /** Get URL to retrieve list of topics using network task */
    protected String getTopicsURL() {
        String apiHost = Settings.getAPIHost(this);
        String SPID = Settings.getSPID(this);
        String userLanguage = Utils.getUserLanguage(this);
        String userId = Utils.getUserId(this);
        // The current time makes each request URL distinct.
        String timestamp = String.valueOf(System.currentTimeMillis());
        String url = String.format("%s/service/getOnePackage.jsp?PackageId=%s&UserId=%s&Timestamp=%s&UserLanguage=%s&SPID=%s", apiHost, mPackageId, userId, timestamp, userLanguage, SPID);

        return url;
    }

    /**
     * Process Click Events for when a user clicks/touches a Topic Item
     * @param view
     * @param v
     * @param position
     * @param id
     */
    public void onTopicItemClick(LinearLayout view, View v, int position, long id) {
        try {
            // Categories "12", "19" and "42" skip the topic screen entirely, and the tapped
            // position is ignored for them.
            if (mCategoryId.equals("12") || mCategoryId.equals("19")) {
                Settings.startCompetition(this);
            } else if (mCategoryId.equals("42")) {
                SettingsActivity.startER(this);
            } else {
                JSONObject topic = mAdapter.getItem(position);

                // A topic opens when the whole package is owned, or the topic is owned or free.
                // Otherwise the tap starts the purchase flow.
                if (mAdapter.wholePackageIsOwned() || "true".equals(topic.getString("IsOwned")) || "true".equals(topic.getString("IsFree"))) {
                    // Check to see if topic is Locked
                    if ("0".equals(topic.getString("Locked"))) {
                        Intent intent = new Intent(this, NewTopicActivity.class);
                        intent.putExtra("Id", topic.getString("Id"));
                        intent.putExtra("PackageId", mPackageId);
                        intent.putExtra("Photo", topic.getString("Photo"));
                        intent.putExtra("Name", topic.getString("Name"));
                        intent.putExtra("PassedLessonNum", topic.getString("PassedLessonNum"));
                        intent.putExtra("TotalLessonNum", topic.getString("TotalLessonNum"));
                        intent.putExtra("PackageName", mPackageName);

                        startActivity(intent);
                    }
                } else {
                    onPurchase(mPurchase);
                }
            }

        } catch (JSONException e) {
            showJSONError();
        }
    }

    /**
     * Button Event: Purchase (for new package purchase)
     * @param v Purchase Button
     */
    public void onPurchase(View v) {
        String SPID = Settings.getSPID(this);

        // Nothing happens unless checkIsLogged returns true.
        if (Settings.checkIsLogged(this, "PurchasePackageMsg", false)) {
            if (!Settings.isPurchaseDisabled(SPID)) {
                Intent intent = new Intent(this, WIGActivity.class);
                intent.putExtra("FullScreen", true);
                intent.putExtra("StopSoundsOnPause", false);
                intent.putExtra("HideActionBar", false);

                // Produces, for example,
                // "?launchMode=payment&purchasePackageName=N&purchasePackagePhoto=P&purchasePackageId=I".
                // Values are inserted exactly as stored.
                String params = String.format("?%s=%s&%s=%s&%s=%s&%s=%s", "launchMode", "payment", "purchasePackageName", mPackageName, "purchasePackagePhoto", mPackagePhoto, "purchasePackageId", mPackageId);
                intent.putExtra("urlParams", params);
                intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/qtw/index.html");

                startActivity(intent);
            } else {
                SettingsActivity.launchActivateLicense(this);
            }
        }
    }

    /**
     *  Button event: Preload Allatra Topic Files
     *
     * @param view
     */
    public void onPreload(View view) {
        Intent intent = SettingsActivity.getPackagePreloadIntent(this, mPackageId);
        startActivity(intent);
    }

    /**
     * Update list of topics with data from shared preferences.
     * This function must be ran before previewing list of topics/lesson data.
     * @param json
     */
    protected void updateFromPreferences(JSONObject json) {
        try {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
            // Any exception in this method is logged and swallowed. json is left as far as it got,
            // possibly with no Locked values set.
            mIsOwned = json.getString("IsOwned");

            // see if package isOwned in preferences
            if ("false".equals(mIsOwned)) {
                // The key is user id plus "ownedPackages", e.g. "u7ownedPackages". Its value is a
                // JSON array of package id strings.
                String key = String.format("%sownedPackages", Utils.getUserId(getBaseContext()));
                String ownedPackagesData = prefs.getString(key, null);

                if (ownedPackagesData != null) {
                    JSONArray ownedPackages = new JSONArray(ownedPackagesData);
                    for (int i = 0; i < ownedPackages.length(); i++) {
                        String id = ownedPackages.getString(i);

                        if (mPackageId.equals(id)) {
                            Log.d("Allatra", "package isOwned (in preferences): " + id);
                            mIsOwned = "true";
                            // Written back into json so later readers of IsOwned agree with
                            // mIsOwned.
                            json.put("IsOwned", mIsOwned);
                            break;
                        }
                    }
                }
            }

            JSONArray topics = json.getJSONArray("Topics");

            // search preferences for package
            String key = String.format("%ssyncPackage%s", Utils.getUserId(getBaseContext()), mPackageId);
            String prefPackage = prefs.getString(key, null);
            boolean bOrderByTopic = false;

            if (prefPackage != null) {
                try {
                    JSONObject prefPackageJson = new JSONObject(prefPackage);
                    if (prefPackageJson != null) {
                        // Only "1" turns on ordering; an absent value gives "" and leaves it off.
                        bOrderByTopic = (new String("1").equals(prefPackageJson.optString("orderByTopic")));
                        JSONObject prefLessonsJson = prefPackageJson.optJSONObject("lessons");

                        if (prefLessonsJson != null) {
                            for (int i = 0; i < topics.length(); i++) {
                                JSONObject topic = topics.getJSONObject(i);
                                JSONArray lessonIds = topic.optJSONArray("lessons");

                                if (lessonIds != null) {
                                    int passedLessons = 0;
                                    boolean canUnlockNextTopic = false;

                                    for (int j = 0; j < lessonIds.length(); j++) {
                                        // only the last lesson of the topic decides whether the next topic can be unlocked
                                        canUnlockNextTopic = false;
                                        String lessonId = lessonIds.getString(j);

                                        if (prefLessonsJson.has(lessonId)) {
                                            String lessonData = prefLessonsJson.getString(lessonId);
                                            // The lesson value is comma-separated: passed count,
                                            // then new-failed count. "2,0" counts as passed; "0,3"
                                            // does not count as passed but still allows unlocking.
                                            // A non-numeric field throws NumberFormatException,
                                            // which skips the inner catch and ends at the outer
                                            // one before any Locked value is set.
                                            String[] lessonDataArray = lessonData.split(",");

                                            if (lessonDataArray.length > 0) {
                                                String passedStr = lessonDataArray[0];

                                                if (!(TextUtils.isEmpty(passedStr)) && Integer.parseInt(passedStr) > 0) {
                                                    passedLessons++;
                                                    canUnlockNextTopic = true; // a successfully passed lesson allows user to unlock next topic, if simple ordering by topic
                                                }
                                            }

                                            if (lessonDataArray.length > 1) {
                                                String newFailedStr = lessonDataArray[1];

                                                if (!(TextUtils.isEmpty(newFailedStr))) {
                                                    int newFailed = Integer.parseInt(newFailedStr);

                                                    if (newFailed >= 3)
                                                        canUnlockNextTopic = true; // a lesson failed 3 times allows user to unlock next topic, if simple ordering by topic
                                                }
                                            }
                                        }
                                    }

                                    // Overwritten only for topics that have a "lessons" array;
                                    // other topics keep the server's count.
                                    topic.put("PassedLessonNum", "" + passedLessons);
                                    // if simple ordering by topic and this lesson has been completed
                                    topic.put("canUnlockNextTopic", (canUnlockNextTopic ? "1" : "0"));
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            // The first topic is always unlocked. Without orderByTopic every topic stays "0". With
            // it, a topic without canUnlockNextTopic "1" locks all later topics. For example,
            // flags 1,0,1 give Locked 0,0,1.
            boolean nextUnlocked = true;

            for (int i = 0; i < topics.length(); i++) {
                JSONObject topic = topics.getJSONObject(i);
                topic.put("Locked", (nextUnlocked ? "0" : "1"));

                if (bOrderByTopic) {
                    // simple ordering by topic
                    // lessons can be unlocked in sequence, but allow random order within each topic
                    if (nextUnlocked && new String("1").equals(topic.optString("canUnlockNextTopic"))) // If previous lesson was completed
                        nextUnlocked = true;
                    else // previous lesson is not yet done. Therefore, next lesson is locked
                        nextUnlocked = false;
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            Log.e("Allatra", "Exception parsing package json data from preferences");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created on the UI thread, so posted runnables run there.
        mHandler = new Handler();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Every resume reloads the list; nothing loads while mPackageId is null.
        if (mPackageId != null) {
            loadTopics();
        }
    }

    /**
     * Execute AsynchTask (network operation)
     * @param task AsyncTask to execute
     */
    protected void startLoadTask(NetworkTask task) {
        if (mLoadTask != null) {
            mLoadTask.cancel(true);
        }

        mLoadTask = task;
        mLoadTask.execute();
    }

    /** Output JSON Error to user */
    protected void showJSONError() {
        Utils.showJSONError(this);
    }

    /**
     * Refresh all packages
     * Call for sync.jsp
     *
     * */
    protected void onRefreshClicked() {
        // define a callback, to be invoked when sync.jsp completed
        Sync.SyncResultListener resultListener = new Sync.SyncResultListener() {
            @Override
            public void onSyncFinish(int error, boolean ownPackagesUpdated, boolean lessonProgressUpdated) {
                // if sync.jsp loaded new lesson data, refresh lessons list
                if (lessonProgressUpdated || ownPackagesUpdated) {
                    Log.d("Allatra", "Sync.jsp loaded new lesson data, refreshing");

                    if (mPackageId != null) {
                        loadTopics();
                    }
                }
            }
        };

        // sync offline package
        new Sync(this).performSync(true, false, true, resultListener);
    }

}
