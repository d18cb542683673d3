/*
 * Shows one topic's lessons and launches the chosen lesson. onCreate fills the header and action
 * bar from intent extras, and every onResume calls loadLessons. loadLessons runs a NetworkTask on
 * getLessonsURL, and its TopicResultListener parses the downloaded JSON. updateFromPreferences
 * then merges stored pass and fail counters and recomputes locks before a new adapter is built and
 * the list scrolls to the last opened lesson. Tapping an unlocked row goes through onItemClick to
 * the static runLesson, which records the lesson as last opened and starts WIGActivity. State is
 * shared through default SharedPreferences keys "<userId>topic<topicId>",
 * "<userId>syncPackage<packageId>" and "openedLessonCount".
 */
package com.allatra.newui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.imageloader.ImageLoader;
import com.allatra.ActionBar;
import com.allatra.AllatraActivity;
import com.allatra.R;
import com.allatra.SettingsActivity;
import com.allatra.WIGActivity;
import com.allatra.helper.Localization;
import com.allatra.helper.Sync;
import com.allatra.helper.Utils;
import com.allatra.service.NetworkTask;
import com.allatra.service.Settings;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewTopicActivity extends AllatraActivity implements AdapterView.OnItemClickListener {
    /**
     * Receives the NetworkTask callbacks for the lesson request: onDataLoaded reads the saved
     * response file and hands its text to parseLessons.
     */
    protected class TopicResultListener implements Utils.NetworkResultListener {
        /**
         * Expects an object holding "Lessons" and "TopicWordIds" arrays; if either is missing,
         * getJSONArray throws before the progress bar is hidden and showJSONError runs instead.
         */
        protected void parseLessons(String json) {
            try {
                JSONObject jsonObj = new JSONObject(json);
                final JSONArray lessons = jsonObj.getJSONArray("Lessons");

                JSONArray topicWords = jsonObj.getJSONArray("TopicWordIds");
                //Save the words required for this topic to show when flashcards button is clicked
                mTopicWords = topicWords.toString();

                // Changes the lesson objects in place (PassedTimes, FailedTimes, Locked), so this
                // has to run before the adapter is built from the same array.
                updateFromPreferences(lessons);

                mProgressBar.setVisibility(View.INVISIBLE);

                // Local variable despite its field-style name; it is null when nothing was saved
                // for this user and topic, or when the stored JSON cannot be read.
                String mSelectedLessonId = getLastOpenedLessonId();
                Log.v("Allatra", "selected lessonId: " + mSelectedLessonId);
                mAdapter = new NewLessonListAdapter(getBaseContext(), R.layout.lesson_item, lessons,
                        mSelectedLessonId);

                // Linear scan for the row whose "Id" matches; if nothing matches, the loop ends
                // with position equal to the count, which is why bFound is kept separately.
                if (null != mSelectedLessonId) {
                    boolean bFound = false;
                    int position = 0;

                    while (position < mAdapter.getCount()) {
                        JSONObject item = mAdapter.getItem(position);
                        if (null != item && item.optString("Id").equals(mSelectedLessonId)) {
                            bFound = true;
                            break;
                        }
                        ++position;
                    }

                    if (bFound) {
                        Log.v("Allatra", "selected position: " + position);
                        final int pos = position;
                        // Posted rather than called directly, so the selection runs after
                        // setAdapter below has taken effect in this same pass; selecting before an
                        // adapter is set would have nothing to scroll to.
                        mList.post(new Runnable() {
                            @Override
                            public void run() {
                                mList.setSelection(pos);
                            }
                        });
                    }
                }
                mList.setAdapter(mAdapter);
            } catch (JSONException e) {
                showJSONError();
            }
        }

        @Override
        public void onDataLoaded(Context context, String filename) {
            String json = Utils.getJSONFromFile(filename);

            parseLessons(json);
        }

        @Override
        public void onProgressChanged(int percent) {
        }

        /**
         * The error code and number are not passed on; Utils.showError gets a new, empty
         * Throwable.
         */
        @Override
        public void onError(int errorCode, long errorNum) {
            Utils.showError(NewTopicActivity.this, new Throwable());
        }
    }

    /**
     * Cast from the layout's list view in onCreate; it gets a new adapter on each load and is
     * cleared while loading.
     */
    private AdapterView<NewLessonListAdapter> mList;
    private ImageLoader mImageLoader;
    /**
     * Package id from the "PackageId" extra; used for the sync counters key and passed into each
     * launched lesson.
     */
    private String mPackageId;
    /**
     * Topic id from the "Id" extra; used in the request URL and the last-opened-lesson key.
     */
    private String mTopicId;
    private String mTopicName;
    private NewLessonListAdapter mAdapter;
    private ActionBar mActionBar;
    /**
     * Base prefix that the relative "Photo" extra is appended to.
     */
    private String mLocation;
    /**
     * JSON array text of TopicWordIds from the last successful load; stays null until then, so the
     * flashcards button does nothing before the first load.
     */
    private String mTopicWords;
    private ProgressBar mProgressBar;

    /**
     * Only sets up views and reads extras; lessons are loaded from onResume, which always follows
     * onCreate.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.new_topic_info);

        Localization.localizeTextView(this, R.id.flashcards, "FlashCards");
        Localization.localizeTextView(this, R.id.refresh, "Refresh");

        Intent i = getIntent();
        mPackageId = i.getStringExtra("PackageId");
        mTopicId = i.getStringExtra("Id");

        mLocation = Utils.getLocation(this);

        if (i.hasExtra("Photo")) {
            ImageView photo = (ImageView)findViewById(R.id.photo);
            mImageLoader = ImageLoader.get(this);
            String url = mLocation + i.getStringExtra("Photo");
            // A cached copy of the image is used first; the loader downloads and binds only when
            // no cached image could be set.
            if (!Utils.setCachedImage(this, photo, url)) {
                    mImageLoader.bind(photo, url, null);
            }
        }

        if (i.hasExtra("Name")) {
            TextView name = (TextView)findViewById(R.id.name);
            mTopicName = i.getStringExtra("Name");
            name.setText(mTopicName);
        }

        // Shows the counts passed in by the caller until the loaded data replaces them; missing
        // extras are null, and String.format prints them as "null".
        String lessonPassed = i.getStringExtra("PassedLessonNum");
        String lessonTotal = i.getStringExtra("TotalLessonNum");
        setLessonTotal(lessonPassed, lessonTotal);

        mActionBar = new ActionBar();
        ViewGroup viewGroup = (ViewGroup)findViewById(R.id.actionbar_container);
        // The action bar is added only if the layout has a container for it. Its refresh button
        // calls onRefresh with a null view, and the back button shows the package name when one
        // was passed.
        if (null != viewGroup) {
            View.OnClickListener onRefresh = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onRefresh(null);
                }
            };
            mActionBar.onCreateView(this, getLayoutInflater(), viewGroup, true, true, onRefresh);
            String pkgName = i.getStringExtra("PackageName");
            if (null != pkgName) {
                mActionBar.setBackButtonText(pkgName);
            }
        }

        mList = (AdapterView<NewLessonListAdapter>)findViewById(R.id.list);
        mList.setOnItemClickListener(this);

        mProgressBar = (ProgressBar)findViewById(R.id.progressbar);
    }

    /**
     * Clearing the adapter first empties the list while the request runs; the result arrives
     * through a new TopicResultListener, which rebuilds the adapter.
     */
    private void loadLessons() {
        mProgressBar.setVisibility(View.VISIBLE);

        mAdapter = null;
        mList.setAdapter(mAdapter);
        NetworkTask task = new NetworkTask(this, getLessonsURL(), 8, "", "",
                new TopicResultListener(), MODE_PRIVATE, null);
        task.execute();
    }

    /**
     * Builds the getOneTopic.jsp query from the API host, topic, user, language, SPID, major
     * version and stored default language (empty when unset). The millisecond timestamp makes each
     * request URL different.
     */
    protected String getLessonsURL() {
        String host = Settings.getAPIHost(this);
        String spid = Settings.getSPID(this);

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        String defaultLang = prefs.getString(getString(R.string.location_default_user_language_key), "");
        String lang = Utils.getUserLanguage(this);
        String user = Utils.getUserId(this);
        String timestamp = String.valueOf(System.currentTimeMillis());
        int v = Utils.getMajorVersion(this);

        String result = String.format("%s/service/getOneTopic.jsp?TopicId=%s&UserId=%s&UserLanguage=%s&SPID=%s&DisplayType=platformAPI&defaultUserLanguage=%s&v=%d&Timestamp=%s",
                host, mTopicId, user, lang, spid, defaultLang, v, timestamp);
        return result;
    }

    /**
     * The check is only on the string: an empty array serializes to "[]", which is not empty, so
     * it still opens flashcards. The ids are stored under "flashcardWordIds" before the intent
     * starts. CLEAR_TOP with SINGLE_TOP reuses an instance already in the task instead of stacking
     * a new one.
     */
    public void onFlashCards(View view) {
        Intent i = null;

        if (!TextUtils.isEmpty(mTopicWords)) {
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("flashcardWordIds", mTopicWords);
            editor.commit();

            i = SettingsActivity.getFlashcardsIntent(this, true);

            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(i);
        }
    }

    /**
     * The opened-lesson counter is checked before it is incremented. Taps 1 to 10 see 0 to 9 and
     * pass; from the 11th tap, Settings.checkIsLogged must return true or the tap is dropped. Only
     * users with no id, or with the default id, increment the counter, and they do so even when
     * the tapped lesson turns out to be locked.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = prefs.edit();
        int openedLessonCount = prefs.getInt("openedLessonCount", 0);

        if (openedLessonCount > 9 && !Settings.checkIsLogged(this, "StartLessonMsg", true))
            return;

        String userId = prefs.getString(getString(R.string.userid_key), null);
        String defaultId = prefs.getString(getString(R.string.default_user_id_key), null);
        if (userId == null || userId.equals(defaultId)) {
            openedLessonCount++;
            editor.putInt("openedLessonCount", openedLessonCount);
            editor.commit();
        }

        // A row without "Locked" throws and only logs the trace; only "0" opens a lesson, so taps
        // on locked rows do nothing.
        JSONObject lesson = mAdapter.getItem(position);
        try {
            String locked = lesson.getString("Locked");
            if ("0".equals(locked)) {
                view.setSelected(true);

                // Stays empty on the last row, or when the next row has no Id, because that
                // exception is swallowed; an empty value is not sent to the lesson.
                String nextLessonId = "";
                if (position < mAdapter.getCount() - 1) {
                    try {
                        nextLessonId = mAdapter.getItem(position + 1).getString("Id");
                    } catch(Exception ex) {
                    }
                }
                runLesson(this, mPackageId, mTopicId, mTopicName, lesson, nextLessonId);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Static so other screens can start a lesson the same way. ctx must be an Activity because of
     * the cast before startActivityForResult. The lesson must hold Id, Type, PlayURL,
     * Display_Type, LessonLanguage, PassedTimes, FailedTimes and Name; a missing key only prints a
     * trace and nothing is launched. Because the last-opened id is saved right after Id is read,
     * it is recorded even if a later key is missing.
     */
    public static void runLesson(Context ctx, String packageId, String topicId, String topicName, JSONObject lesson,
                                 String nextLessonId) {
        try {
            String id = lesson.getString("Id");
            saveLastOpenedLessonId(ctx, id, topicId);
            String type = lesson.getString("Type");
            String url = lesson.getString("PlayURL");
            String displayType = lesson.getString("Display_Type");
            String lessonLang = lesson.getString("LessonLanguage");

            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(ctx);
            String categoryId = prefs.getString(ctx.getString(R.string.category_key), "");
            String spid = Settings.getSPID(ctx);

            // funReader loads the lesson from app assets, bCmVm selects the CMVM parameter set,
            // bFocus makes the view focusable, and landscape is forced unless turned off below.
            boolean funReader = false;
            boolean bCmVm = false;
            boolean bFocus = false;
            boolean bForceLandscape = true;

            // contains is a substring test, so "/plugins/er" also matches any URL with a path
            // starting that way, such as "/plugins/er3.0", and "/plugins/competition" matches
            // "/plugins/competition2.0".
            if (url.contains("/plugins/er") ||
                    url.contains("/plugins/wig") ||
                    url.contains("/plugins/matching") ||
                    url.contains("/plugins/pet") ||
                    url.contains("/plugins/topicChallenge") ||
                    url.contains("/plugins/chineseCharacters") ||
                    url.contains("/plugins/competition") ||
                    url.contains("/plugins/competition2.0") ||
                    url.contains("/plugins/crossTheBridge") ||
                    url.contains("/plugins/dictation") ||
                    url.contains("/plugins/er3.0") ||
                    url.contains("/plugins/escapeHives") ||
                    url.contains("/plugins/hiddenObject") ||
                    url.contains("/plugins/littleCrab") ||
                    url.contains("/plugins/pinyinTyping") ||
                    url.contains("/plugins/pizza") ||
                    url.contains("/plugins/rider") ||
                    url.contains("/plugins/soccer2.0") ||
                    url.contains("/plugins/subAttack") ||
                    url.contains("/plugins/pinyinChart")) {

                if (url.contains("/plugins/dictation") || url.contains("/plugins/er3.0")) {
                    bFocus = true;
                }
                if (url.contains("/plugins/pinyinChart")) {
                    bForceLandscape = false;
                }
                funReader = true;
            } else {
                bCmVm = true;
                boolean useEmbeddedJar = prefs.getBoolean("UseEmbeddedCMVM", true);
                if (useEmbeddedJar) {
                    funReader = true;
                }
            }

            Intent i = new Intent(ctx, WIGActivity.class);
            String cmvmURL = "";
            //Check to see if it's a funReader and change URL to be accessed from local assets
            if (funReader) {
                //Change to a file on local assets
                url = url.replaceAll("cloudapp\\d{3}", "cloudapp");
                // Splits at the first '?': for "/plugins/wig/index.html?a=1", cmvmURL becomes
                // "/plugins/wig/index.html" and url keeps "?a=1". Without a '?', url becomes
                // empty, so the appended parameters start with '&'.
                if (url.length() > 0) {
                    int queryStart = url.indexOf('?');
                    if (queryStart != -1) {
                        cmvmURL = url.substring(0, queryStart);
                    } else {
                        cmvmURL = url;
                    }

                    if (queryStart != -1) {
                        url = url.substring(queryStart);
                    } else {
                        url = "";
                    }
                }
            }

            String userLanguage = Utils.getUserLanguage(ctx);
            String userid = Utils.getUserId(ctx);

            //Append different params for CMVM or other apps
            if (bCmVm) {
                i.putExtra("Focusable", true);

                // Two specific SPID values add a debug or keynav flag; "&sns=enabled" is always
                // added.
                String asrDiff = Utils.getAsrLevel(ctx);
                String sDebug = "";
                if (spid.equals("1003")) {
                    sDebug = "&debug=true";
                }
                String testkeyNavigation = "";
                if (spid.equals("1015")) {
                    testkeyNavigation = "&keynav=true";
                }
                String enableSnS = "&sns=enabled";

                url = String.format("%s&spid=%s&lang=%s&packageid=%s&topicid=%s&userid=%s&asrDiff=%s&categoryId=%s%s%s%s",
                        url, spid, userLanguage, packageId, topicId, userid, asrDiff, categoryId, sDebug, testkeyNavigation, enableSnS);
            } else {
                // Plugin lessons get their own parameter names, such as userId and packageId, and
                // hide the action bar. Landscape is forced except for pinyinChart, and only
                // dictation and er3.0 are made focusable.
                url = String.format("%s&spid=%s&lang=%s&userId=%s&lessonLang=%s&packageId=%s",
                        url, spid, userLanguage, userid, lessonLang, packageId);
                i.putExtra("HideActionBar", true);
                i.putExtra("ForceLandscape", bForceLandscape);

                if (bFocus) {
                    i.putExtra("Focusable", true);
                }
            }

            //Add grammar if present
            String grammar = prefs.getString("TestGrammar", "None");
            // Both the default "None" and an empty string leave the parameter off.
            if(grammar.length() > 0 && !grammar.equals("None")) {
                url += "&testGrammar=" + grammar;
            }

            if (funReader) {
                String local = "file:///android_asset" + cmvmURL;
                i.putExtra("LocalURL", local);
                i.putExtra("urlParams", url);
            } else {
                i.putExtra("PlayURL", url);
            }
            i.putExtra("FullScreen", true);
            i.putExtra("Type", type);
            i.putExtra("Display_Type", displayType);
            i.putExtra("Id", id);
            i.putExtra("LessonLanguage", lessonLang);
            i.putExtra("PassedTimes", lesson.getInt("PassedTimes"));
            i.putExtra("FailedTimes", lesson.getInt("FailedTimes"));
            i.putExtra("TopicId", topicId);
            i.putExtra("lessonName", lesson.getString("Name"));
            i.putExtra("topicName", topicName);
            i.putExtra("categoryId", categoryId);

            // Always 1 here, whatever the row's position in the list.
            i.putExtra("lessonIndex", 1);
            if (!TextUtils.isEmpty(nextLessonId)) {
                i.putExtra("nextLessonId", nextLessonId);
            }

            // -1 when the lesson carries no "destroyCallback" value.
            i.putExtra("destroyCallback", lesson.optInt("destroyCallback", -1));

            ((Activity)ctx).startActivityForResult(i, 0);
        } catch (JSONException e) {
            e.printStackTrace();
        }
   }

    /**
     * Stores a JSON object under "<userId>topic<topicId>" and keeps its other keys. E.g. user
     * "u1", topic "42", lesson "7" gives key "u1topic42" with {"lastUsedLessonId":"7"}. If the
     * stored text is unreadable, the exception is swallowed and nothing is saved.
     */
    public static void saveLastOpenedLessonId(Context context, String id, String topicId) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        // Save lesson id to preferences
        SharedPreferences.Editor editor = prefs.edit();
        try {
            String passesKey = String.format("%stopic%s", Utils.getUserId(context), topicId);
            String passesStr = prefs.getString(passesKey, null);
            JSONObject passesObj;

            if (null == passesStr) {
                passesObj = new JSONObject();
            } else {
                passesObj = new JSONObject(passesStr);
            }
            final String LastUsedLessonIdKey = "lastUsedLessonId";
            passesObj.put(LastUsedLessonIdKey, id);
            passesStr = passesObj.toString();

            editor.putString(passesKey, passesStr).commit();
            Log.d("Allatra", "Last lesson id saved "+id);
        } catch (JSONException e) {

        }
    }

    /**
     * Reads the same key that saveLastOpenedLessonId writes, using the current user and mTopicId;
     * it returns null when the entry, its field or its JSON is missing or unreadable.
     */
    private String getLastOpenedLessonId() {
        JSONObject passesObj = null;
        String   result = null;
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
        try {
            String passesKey = String.format("%stopic%s", Utils.getUserId(this), mTopicId);
            String passesStr = prefs.getString(passesKey, null);

            if (null != passesStr) {
                passesObj = new JSONObject(passesStr);
                final String LastUsedLessonIdKey = "lastUsedLessonId";

                Log.d("Allatra", "Last lesson id red "+passesObj.getString(LastUsedLessonIdKey));
                result = passesObj.getString(LastUsedLessonIdKey);
            }

        } catch (JSONException e) {

        }
        return result;
    }

    /**
     * Runs in two passes over the same array. The first copies counters from the sync entry
     * "<userId>syncPackage<packageId>", whose "lessons" object maps a lesson id to "passed,failed"
     * text. The second recomputes Locked for every row. The result is true when a lock changed or
     * a counter moved away from zero.
     */
    protected boolean updateFromPreferences(JSONArray lessons) {
        // Read passes from preferences

        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
        String passesKey = String.format("%ssyncPackage%s",
                Utils.getUserId(getBaseContext()), mPackageId);
        String globalPasses = prefs.getString(passesKey, null);

        boolean bDataChanged = false;
        boolean bOrderByLesson = false;

        if (null != globalPasses) {
            try {
                JSONObject passesJson = new JSONObject(globalPasses);
                if (null != passesJson) {
                    // With "orderByLesson" equal to "1", locking is sequential; any other value or
                    // absence leaves every lesson unlocked.
                    bOrderByLesson = passesJson.optString("orderByLesson").equals("1");
                    JSONObject lpJson = passesJson.optJSONObject("lessons");
                    if (null != lpJson) {
                        for (int i = 0; i < lessons.length(); ++i) {
                            JSONObject lesson = lessons.getJSONObject(i);
                            String id = lesson.getString("Id");
                            if (lpJson.has(id)) {
                                // split drops trailing empties: "3," gives ["3"] and only updates
                                // passes, while ",2" gives ["", "2"], skips passes and sets
                                // failures to 2.
                                String[] counters = lpJson.getString(id).split(",");
                                if (counters.length > 0) {
                                    String newPassed = counters[0];
                                    if (!TextUtils.isEmpty(newPassed)) {
                                        int passed = 0;
                                        if (lesson.has("PassedTimes")) {
                                            passed = lesson.getInt("PassedTimes");
                                        }
                                        int iNewPassed = Integer.parseInt(newPassed);
                                        if (iNewPassed != passed) {
                                            lesson.put("PassedTimes", iNewPassed);
                                            if (0 == passed) {
                                                bDataChanged = true;
                                            }
                                        }
                                    }
                                }
                                if (counters.length > 1) {
                                    String newFailed = counters[1];
                                    if (!TextUtils.isEmpty(newFailed)) {
                                        int failed = 0;
                                        if (lesson.has("FailedTimes")) {
                                            failed = lesson.getInt("FailedTimes");
                                        }
                                        int iNewFailed = Integer.parseInt(newFailed);
                                        if (iNewFailed != failed) {
                                            lesson.put("FailedTimes", iNewFailed);
                                            if (0 == failed) {
                                                bDataChanged = true;
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Update locks according to passes
        boolean bNextUnlocked = true;

        try {
            int passed = 0;
            int unlockCounter = 0;

            for (int i = 0; i < lessons.length(); ++i) {
                JSONObject lesson = lessons.getJSONObject(i);
                String prevLocked = "1";
                if (lesson.has("Locked")) {
                    prevLocked = lesson.getString("Locked");
                }

                String newLocked = "1";
                if (bNextUnlocked) {
                    newLocked = "0";
                }

                if (!newLocked.equals(prevLocked)) {
                    lesson.put("Locked", newLocked);
                    bDataChanged = true;
                }

                int lessonPassed = 0;
                int lessonFailed = 0;

                if (lesson.has("PassedTimes")) {
                    lessonPassed = lesson.getInt("PassedTimes");
                }
                if (lesson.has("FailedTimes")) {
                    lessonFailed = lesson.getInt("FailedTimes");
                }
                if (0 == lessonPassed && lessonFailed < 3) {
                    unlockCounter++;
                    if (bOrderByLesson) {
                        bNextUnlocked = false;
                    }
                }

                if (lessonPassed > 0) {
                    passed++;
                }
                // Rewritten on every iteration, so the final text is the number of rows with at
                // least one pass over the total, e.g. "4 Of 10" with the localized word.
                setLessonTotal("" + passed, "" + lessons.length());
           }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return bDataChanged;
    }

    /**
     * The middle word is the localized "Of" text; null arguments print as "null".
     */
    public void setLessonTotal(String lessonPassed,String lessonTotal) {
        TextView lessons = (TextView)findViewById(R.id.progress);
        String f = Localization.getLocalizedText(NewTopicActivity.this, "Of");
        lessons.setText(String.format("%s %s %s", lessonPassed, f, lessonTotal));
    }

    /**
     * The view argument is ignored, so the action bar can pass null. The list reloads only when
     * the sync reports new lesson progress.
     */
    public void onRefresh(View btn) {
        Sync.SyncResultListener resultListener = new Sync.SyncResultListener() {
            @Override
            public void onSyncFinish(int updateNum, boolean needReload, boolean syncLessonProgress) {
                if (syncLessonProgress) {
                    Log.d("Allatra", "Sync.jsp loaded new lesson data, refreshing");
                    loadLessons();
                }
            }
        };
        Sync sync = new Sync(this);
        sync.performSync(true, false, true, resultListener);
    }

    protected void showJSONError() {
        Utils.showJSONError(this);
    }

    /**
     * Reloads on every resume, including a return from a lesson started by runLesson, so counters
     * and locks reflect the latest stored progress.
     */
    @Override
    protected void onResume() {
        super.onResume();
        loadLessons();
    }

}
