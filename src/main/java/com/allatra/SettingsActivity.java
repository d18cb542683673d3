/*
 * Builds and runs the app's settings screen: onCreate inflates the preference XML, appends
 * clickable rows through addPreferenceScreen, and adds developer and game test rows only for
 * certain user names or SPID "1003". Every row click lands in onPreferenceClick, which branches on
 * the row key. It either opens an account page, shows a choice dialog, toggles a stored flag, or
 * starts WIGActivity with a local asset URL and extras. onCreate snapshots the app language,
 * target language and owned-package string, and onPause compares them with the current values to
 * decide whether to clear the cache and return to the home screen. onResume registers the change
 * listener that onPause unregisters. The static builders at the end return or start WIGActivity
 * intents and can be called from other classes.
 */
package com.allatra;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.preference.DialogPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.util.Log;
import android.widget.Toast;

import com.allatra.helper.Localization;
import com.allatra.helper.Sync;
import com.allatra.helper.Utils;
import com.allatra.service.NetworkTask;
import com.allatra.service.Settings;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every row it wires up and its own change listener
 * while resumed, so all user actions come back into this one class.
 */
@SuppressLint("NewApi")
public class SettingsActivity extends PreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener, Preference.OnPreferenceClickListener
{
	/**
	 * Wide-viewport flag for the "Who is the Genius" test. It is true only on API levels below 14,
	 * and it is sent as the "UseWideViewPort" extra.
	 */
	private static boolean mWIG_useWideViewPort = Build.VERSION.SDK_INT < 14;
	/**
	 * Wide-viewport flag sent by the topic-challenge and both drawing-API launches. It is not
	 * reassigned in this class.
	 */
	private static boolean mTC_useWideViewPort = false;
	/**
	 * Wide-viewport flag shared by the pet game, hospitality supplement and dubbing show launches.
	 */
	private static boolean mPet_useWideViewPort = false;
	/**
	 * Wide-viewport flag used by startER, getIntroIntent and getPackagePreloadIntent.
	 */
	private static boolean mER_useWideViewPort = true;
	/**
	 * Wide-viewport flag used only by the Chinese characters test launch.
	 */
	private static boolean mCC_useWideViewPort = true;

	/**
	 * App language value read in onCreate. onPause compares it, ignoring case, with the current
	 * value to detect a language change.
	 */
	private String mInitialLanguageSettings;
	/**
	 * Set in onCreate from Settings.hasLanguageSelection. It decides whether the "target_lang" row
	 * is created in onCreate and localized in localizeItems.
	 */
	boolean bSelectTargetLang = true;
	/**
	 * Learning language read in onCreate when target selection is enabled, otherwise left empty.
	 * onPause compares it with the stored "userSelectedLearningLanguage".
	 */
	private String mInitialTargetLang = "";
	/**
	 * Owned-package string for the current user, captured in onCreate. onPause compares it
	 * exactly, case included, to see whether purchases changed while this screen was open.
	 */
	private String mInitialOwnedPackages = "";

	/**
	 * Set by logout() before it starts the start-up activity, so the onPause that follows skips
	 * the cache clear and home-screen relaunch.
	 */
	private boolean mLogoutRequested = false;
	
	// Create a preference screen for menu item
	private void addPreferenceScreen(PreferenceCategory prefCat, String key, String title)
	{
		// A PreferenceScreen with no children works here as a plain clickable row. It is created
		// from this activity's preference manager so it uses the same default shared preferences.
		PreferenceScreen pref = getPreferenceManager().createPreferenceScreen(this);
		pref.setKey(key);
		pref.setTitle(title);
		// Every row made here reports to onPreferenceClick, which matches on the key set above. A
		// new row therefore also needs a matching branch there, or clicking it does nothing.
		pref.setOnPreferenceClickListener(this);
		prefCat.addPreference(pref);
	}
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The preference XML must be loaded before any findPreference call below. Otherwise the
		// category lookups return null and the casts and method calls on them fail.
		super.onCreate(savedInstanceState);
		
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);

		addPreferencesFromResource(R.xml.preferences);
		
        // The key is the user id with "ownedPackages" appended, for example user id "42" gives
        // "42ownedPackages". Each account therefore has its own snapshot, which onPause rebuilds
        // the same way.
        String ownedPackagesKey = String.format("%sownedPackages", Utils.getUserId(getBaseContext()));
        mInitialOwnedPackages = prefs.getString(ownedPackagesKey, "");
		
		// SPID is read here only for the developer-menu check further down.
		String spid = Settings.getSPID(this);
		bSelectTargetLang = Settings.hasLanguageSelection(this);

		// The learning-language row is appended to the end of the user info category only when
		// selection is enabled. Its summary is filled later by localizeItems.
		if (bSelectTargetLang) {
			mInitialTargetLang = PreferenceManager.getDefaultSharedPreferences(this).getString("userSelectedLearningLanguage", "");
		    PreferenceCategory userInfoPreferenceCat = (PreferenceCategory)findPreference("user_info_category");
		    addPreferenceScreen(userInfoPreferenceCat, "target_lang", "Language to Study");
		}

		PreferenceCategory othersPreferenceCat = (PreferenceCategory)findPreference("others_category");
		addPreferenceScreen(othersPreferenceCat, "network_quality_report", "Network Quality Report");
		addPreferenceScreen(othersPreferenceCat, "feedback_key", "Feedback");
		
		// Add "Check for updates" menu item if it is enabled for current SPID
		if (Settings.isCheckUpdatesEnabled(this)) {
			addPreferenceScreen(othersPreferenceCat, "check_for_updates", "Check For Updates");
		}
		
		// get category preference group
		PreferenceCategory userInfoCat = (PreferenceCategory)findPreference("user_info_category");
		
		// When licensing is disabled the license row is removed from the category. Every later use
		// of that key (listener setup and localization) is therefore guarded by the same check,
		// because findPreference would return null for it.
		if (Settings.isLicenseDisabled(this)) {		
			PreferenceScreen prefLicense = (PreferenceScreen)findPreference(getString(R.string.activate_licence_key));
			userInfoCat.removePreference(prefLicense);
		}
		
		
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(this);
		// The stored user name is read with an empty default, so a logged-out user never matches
		// the tester names.
		String username = sp.getString(getString(R.string.username_key), "");
		// Add Dev menu for spid 1003 or for tester accounts
		if (username.equals("dev_tester") || username.equals("test_iap2") || username.equals("testOrderBy1") || spid.equals("1003")){
			// The developer and game categories come from separate XML files loaded only in this
			// branch. onResume null-checks rows such as "switch_embedded_or_remote" and
			// "test_grammar" because they exist only when this branch ran.
			addPreferencesFromResource(R.xml.dev_preferences);
			PreferenceCategory devPreferenceCat = (PreferenceCategory)findPreference("dev_category");
			addPreferenceScreen(devPreferenceCat, "test_api", "Test Platform API");               
			addPreferenceScreen(devPreferenceCat, "test_database", "Test Database");               
			addPreferenceScreen(devPreferenceCat, "test_asr", "Test ASR v2");
			addPreferenceScreen(devPreferenceCat, "test_asr_v1", "Test ASR v1");
			addPreferenceScreen(devPreferenceCat, "test_asr_android", "Test ASR Native Rendering");
			addPreferenceScreen(devPreferenceCat, "test_loading_screen", "Test loading screen");
			addPreferenceScreen(devPreferenceCat, "test_plot", "Test Plots");
			addPreferenceScreen(devPreferenceCat, "test_grammar", "Test Grammar");
			addPreferenceScreen(devPreferenceCat, "test_purchase", "Test Purchase");
			addPreferenceScreen(devPreferenceCat, "test_cm_payment", "Test CM Payment");
			addPreferenceScreen(devPreferenceCat, "test_sns_outro", "Test SNS in Outro");
			addPreferenceScreen(devPreferenceCat, "test_remote_platform_key", "Test Platform API from remote server");
			addPreferenceScreen(devPreferenceCat, "test_supplement", "Test Hospitality Supplement");
			addPreferenceScreen(devPreferenceCat, "switch_embedded_or_remote", "Use embedded CMVM");
			addPreferenceScreen(devPreferenceCat, "test_intro", "Test Intro");			
			addPreferenceScreen(devPreferenceCat, "test_package_preload", "Test Package Preload");			
			addPreferenceScreen(devPreferenceCat, "test_drawing_api", "Test Drawing API");  
			addPreferenceScreen(devPreferenceCat, "test_drawing_api_old", "Test Drawing API (old lib)");             
			
			addPreferenceScreen(devPreferenceCat, "test_dubbing_show", "Test Dubbing Show");  
			addPreferenceScreen(devPreferenceCat, "test_send_log", "Send log");
			addPreferenceScreen(devPreferenceCat, "test_favorites", "Test favorites");
			addPreferenceScreen(devPreferenceCat, "test_flashcards", "Test flashcards");
			addPreferenceScreen(devPreferenceCat, "test_lim_home", "Test LIM home screen");
			addPreferenceScreen(devPreferenceCat, "test_lim_purchase", "Test LIM Purchase");
			
			// Game test rows go into their own category. Their keys are matched in
			// onPreferenceClick like the developer rows.
			addPreferencesFromResource(R.xml.game_dev_preferences);
			PreferenceCategory gameDevPrefCat = (PreferenceCategory)findPreference("game_dev_category"); 			
			addPreferenceScreen(gameDevPrefCat, "test_wig", "Test \"Who is the Genius\"");               
			addPreferenceScreen(gameDevPrefCat, "test_topic_challenge", "Test Topic Challenge");               
			addPreferenceScreen(gameDevPrefCat, "test_er", "Test ER-web");  
			addPreferenceScreen(gameDevPrefCat, "test_pizza", "Test PizzaGame");  
			addPreferenceScreen(gameDevPrefCat, "pet_game", "Test Pet Speak Game");  
			addPreferenceScreen(gameDevPrefCat, "test_chinese_characters_key", "Test Chinese Characters");  
			addPreferenceScreen(gameDevPrefCat, "test_matching_key", "Test Matching game");  
			
			addPreferenceScreen(gameDevPrefCat, "test_er_3", "Test Er 3.0");  
			addPreferenceScreen(gameDevPrefCat, "test_little_crab", "Test LittleCrab");  
			addPreferenceScreen(gameDevPrefCat, "test_escape_hives", "Test EscapeHives");  
			addPreferenceScreen(gameDevPrefCat, "test_cross_the_bridge", "Test Cross The Bridge");  
			addPreferenceScreen(gameDevPrefCat, "test_soccer_2", "Test Soccer2.0");  
			addPreferenceScreen(gameDevPrefCat, "test_basketball_2", "Test Basketball2.0");  
			addPreferenceScreen(gameDevPrefCat, "test_hidden_object", "Test Hidden Object");  
			addPreferenceScreen(gameDevPrefCat, "test_rider", "Test Rider");  
			addPreferenceScreen(gameDevPrefCat, "test_sub_attack", "Test Sub Attack");  
			addPreferenceScreen(gameDevPrefCat, "test_alien_attack", "Test Alien Attack");  
			addPreferenceScreen(gameDevPrefCat, "test_dictation", "Test Dictation");  
			addPreferenceScreen(gameDevPrefCat, "test_pinyin_typing", "Test Pinyin Typing");  
			addPreferenceScreen(gameDevPrefCat, "test_catching", "Test Catching");  
			addPreferenceScreen(gameDevPrefCat, "test_catching_native", "Test Catching Native Rendering");  
			addPreferenceScreen(gameDevPrefCat, "test_pinyin_chart", "Test Pinyin Chart");  
			addPreferenceScreen(gameDevPrefCat, "test_pinyin_chart_native", "Test Pinyin Chart Native Rendering");  
		}
		
		// These rows are declared in preferences.xml rather than created by addPreferenceScreen,
		// so their click listener has to be attached here explicitly. Each cast assumes the XML
		// declares them as PreferenceScreen.
		PreferenceScreen prefClearCache = (PreferenceScreen) findPreference(getString(R.string.clear_cache_key));
		prefClearCache.setOnPreferenceClickListener(this);

		PreferenceScreen prefUserName = (PreferenceScreen) findPreference(getString(R.string.username_key));
		prefUserName.setOnPreferenceClickListener(this);
		
		PreferenceScreen prefSignUp = (PreferenceScreen) findPreference(getString(R.string.sign_up));
		prefSignUp.setOnPreferenceClickListener(this);
		
		PreferenceScreen changePass = (PreferenceScreen) findPreference(getString(R.string.change_password_key));
		changePass.setOnPreferenceClickListener(this);
		
		// This mirrors the removal above. The license row only exists, and only needs a listener,
		// when licensing is enabled.
		if (!Settings.isLicenseDisabled(this)) {
			PreferenceScreen prefLicense = (PreferenceScreen)findPreference(getString(R.string.activate_licence_key));
			prefLicense.setOnPreferenceClickListener(this);
		}
	
		PreferenceScreen prefLogOut = (PreferenceScreen) findPreference(getString(R.string.logout_key));
		prefLogOut.setOnPreferenceClickListener(this);

		// The About row gets no click listener and only shows the SPID and version summary.
		PreferenceScreen prefAbout = (PreferenceScreen) findPreference("about");
		
		try {
			// set app spid and version to preference summary
			String packageName = getResources().getString(R.string.package_name);
			// The package looked up is the one named in the package_name string resource. If it is
			// not installed, NameNotFoundException is caught and the summary keeps its XML value.
			PackageInfo info = getPackageManager().getPackageInfo(packageName, 0);
			String SPID = Settings.getSPID(this);
			// The summary joins SPID, version name and a fixed suffix, for example SPID "1003" and
			// version "2.1" give "1003.2.1.e".
			prefAbout.setSummary(SPID + "." + info.versionName + ".e");
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		
		Utils.getUserLanguage(this);
		
		// Save language selection
		String keyAppLang = getString(R.string.user_language_key);
		// This snapshot is the baseline onPause uses. Reading it after the XML is loaded means it
		// reflects what was stored when the screen opened.
		mInitialLanguageSettings = prefs.getString(keyAppLang, "");
		Log.d("AllatraLang", "Settings: initial lang = " + mInitialLanguageSettings);
	
		// Localization runs last so the rows added dynamically above already exist when titles and
		// summaries are looked up.
		localizeItems();
	}
	
	// for localize
	private void localizeItems() {
		// Category titles, row titles and summaries are looked up by localization keys. The method
		// runs again from onSharedPreferenceChanged when the app language changes, so every
		// visible text is re-rendered in the new language.
		Localization.localizePreferenceTitle(this, "user_info_category", "UserInfo");
		Localization.localizePreferenceTitle(this, "lesson_settings_category", "LessonSettings");
		Localization.localizePreferenceTitle(this, "others_category", "Others");
				
		Localization.localizePreferenceTitle(this, getString(R.string.username_key), "Username");
		Localization.localizePreference(this, getString(R.string.sign_up), "AddNewAccount", "RedirectToRegistrationPage");
		Localization.localizePreference(this, getString(R.string.change_password_key), "ChangePassword", "EnterNewPassword");	
	
		// This is the same guard as in onCreate, because the license row is absent when licensing
		// is disabled.
		if (!Settings.isLicenseDisabled(this)) {		
			Localization.localizePreference(this, getString(R.string.activate_licence_key), "ActivateLicense", "EnterLicense");
		}
		Localization.localizePreference(this, getString(R.string.logout_key), "LogOut", "ClickToLogOut");

		
		Localization.localizePreferenceTitle(this, getString(R.string.user_language_key), "SupportLang");
		
		// target language
		if (bSelectTargetLang) {
			String targetLang = PreferenceManager.getDefaultSharedPreferences(this).getString("userSelectedLearningLanguage", "");
			// The summary key depends on the stored learning language. An empty value gives
			// "SelectLanguageToLearn", "en_US" gives "English", and any other value, for example
			// "zh_CN", gives "Chinese".
			Localization.localizePreference(this, "target_lang", "TargetLang", targetLang.length() == 0 ? "SelectLanguageToLearn" : (targetLang.equals("en_US") ? "English" : "Chinese"));
		}
				
		Localization.localizePreferenceTitle(this, getString(R.string.asr_level_key), "ASRDifficultyLevel");		
		Localization.localizePreference(this, getString(R.string.mic_volume_key), "MicLevel", "SetMicLevel");
		Localization.localizePreference(this, getString(R.string.clear_cache_key), "ClearCache", "ClickToReloadAllLessons");
		Localization.localizePreferenceTitle(this, "about", "About");

		Localization.localizePreference(this, "network_quality_report", "NetworkQualityReport", null);
		Localization.localizePreference(this, "check_for_updates", "CheckUpdates", "CheckUpdatesDescr");
		Localization.localizePreference(this, "feedback_key", "Feedback", "FeedbackDescr");

		// The language list dialog's title and buttons are localized separately from the row
		// title, because they are dialog properties and not preference text.
		ListPreference prefLang = (ListPreference)findPreference(getString(R.string.user_language_key));
		prefLang.setDialogTitle(Localization.getLocalizedText(this, "SupportLang"));
		prefLang.setPositiveButtonText(Localization.getLocalizedText(this, "Ok"));
		prefLang.setNegativeButtonText(Localization.getLocalizedText(this, "Cancel"));

		// This row and the ASR row below are null-checked before their dialog texts are set.
		DialogPreference pref = (DialogPreference)findPreference(getString(R.string.mic_volume_key));
		if (pref != null) {
			pref.setDialogTitle(Localization.getLocalizedText(this, "MicLevel"));
			pref.setPositiveButtonText(Localization.getLocalizedText(this, "Ok"));
			pref.setNegativeButtonText(Localization.getLocalizedText(this, "Cancel"));
		}

		DialogPreference prefASR = (DialogPreference)findPreference(getString(R.string.asr_level_key));
		if (prefASR != null) {
			prefASR.setDialogTitle(Localization.getLocalizedText(this, "ASRDifficultyLevel"));
			prefASR.setPositiveButtonText(Localization.getLocalizedText(this, "Ok"));
			prefASR.setNegativeButtonText(Localization.getLocalizedText(this, "Cancel"));
		}
        // The ASR level entries carry localized labels, so they are rebuilt here after a language
        // change as well as on every resume.
        setupASRLevelPreferenceDialog();
	}

	// for register OnSharedPreferenceChangeListener and update listPreference summary
	@Override
	protected void onResume() {
		super.onResume();		
		
		// The language choices come from a JSON string in shared preferences and are reloaded on
		// each resume, so a list saved elsewhere appears the next time the screen is shown.
		getLanguageList();
		setupASRLevelPreferenceDialog();

		ListPreference prefASRLevel = (ListPreference)findPreference(getString(R.string.asr_level_key));
		ListPreference prefLang = (ListPreference)findPreference(getString(R.string.user_language_key));
		
		PreferenceScreen prefUserName = (PreferenceScreen)findPreference(getString(R.string.username_key));

		// The summary shows the display label for the stored value. It is null when the stored
		// value is not among the current entry values.
		prefASRLevel.setSummary(prefASRLevel.getEntry());
		prefLang.setSummary(prefLang.getEntry());
		
		String apiHost = Settings.getAPIHost(this).replace("http://www.", "").replace("http://", "");
		String mediaHost = Utils.getLocation(this).replace("http://www.", "").replace("http://", "");
		String user = PreferenceManager.getDefaultSharedPreferences(this).getString(getString(R.string.username_key), "");
		// The username row summary combines the user, media host and API host, for example "user1
		// M:media.host A: api.host".
		String userName = String.format("%s M:%s A: %s", user, mediaHost, apiHost);
		prefUserName.setSummary(userName);
		
		// The listener is active only between onResume and onPause. Changes made while the screen
		// is hidden therefore do not update summaries.
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
		
		// display status for switch_embedded_or_remote as current CMVM type
		PreferenceScreen prefUseEmbedded = (PreferenceScreen)findPreference("switch_embedded_or_remote");		
		if (prefUseEmbedded != null){			
			// The default true matches the default used when the toggle branch in
			// onPreferenceClick reads the same key.
			boolean useEmbedded = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("UseEmbeddedCMVM", true);
			prefUseEmbedded.setSummary(useEmbedded ? "true" : "false" );
		}
		
		PreferenceScreen prefTestGrammar = (PreferenceScreen)findPreference("test_grammar");
		if (prefTestGrammar != null){			
			// "None" is the default shown when no test grammar has been chosen. It is also the
			// first item in the grammar dialog.
			String testGrammar = PreferenceManager.getDefaultSharedPreferences(this).getString("TestGrammar", "None");
			prefTestGrammar.setSummary(testGrammar);
		}		
	}

	@Override
	protected void onPause() {
		super.onPause();
				
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		
		String keyAppLang = getString(R.string.user_language_key);
		// The current app language is compared below with the value captured in onCreate.
		String lang = prefs.getString(keyAppLang, "");
		
		String targetLang = PreferenceManager.getDefaultSharedPreferences(this).getString("userSelectedLearningLanguage", "");
		// The comparison ignores case, so changing only the letter case of the stored value does
		// not count as a change.
		boolean bTargetLangChanged = !mInitialTargetLang.equalsIgnoreCase(targetLang);
		
		// Reset the selected category when the target language was changed
		if (bTargetLangChanged) {
			// When the learning language changed, the saved category is removed (putString with
			// null removes the key). The exception is a category of exactly "0": then nothing is
			// written and the change is dropped from the restart decision. For example, category
			// "5" is cleared and a restart follows, while "0" leaves everything as is.
			String category = prefs.getString(getString(R.string.category_key), null);
			if (!"0".equals(category)) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString(getString(R.string.category_key), null);
				editor.commit();
			}
			else {
				bTargetLangChanged = false;			
			}
		}
		
        // OwnedPackages
        String ownedPackagesKey = String.format("%sownedPackages", Utils.getUserId(getBaseContext()));
        String ownedPackages = prefs.getString(ownedPackagesKey, "");
        // Purchases that alter the per-user owned-package string also force a cache clear. A
        // purchase made from a test page opened here is picked up on leaving the screen.
        boolean ownedPackagesChanged = !mInitialOwnedPackages.equals(ownedPackages);

        // Clear cache if language or owned packages are changed
		if (!mLogoutRequested && (!mInitialLanguageSettings.equalsIgnoreCase(lang) || bTargetLangChanged || ownedPackagesChanged)){
			Log.d("AllatraLang", "Settings: lang is changed to " + lang);
			
		    Utils.clearCache(this, true, null);
		    Intent intent = Settings.getHomeScreenIntent(this);
		    // CLEAR_TOP brings an existing home-screen instance forward and finishes the
		    // activities above it, this one included.
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
	
		// This unregisters the listener registered in onResume, keeping the two calls paired
		// across the lifecycle.
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key)
	{
		// Do not forget to update listPreference summary
		Preference pref = findPreference(key);
		
		if (pref instanceof ListPreference) {
			// getEntry gives the display label for the new value, so the summary shows for example
			// a language name and not its locale code.
			pref.setSummary(((ListPreference)pref).getEntry());

			// A new app language also sets the "use app language settings" flag to true and
			// re-localizes every row. That commit triggers this listener again for the flag's key,
			// which only updates a summary if that key belongs to a list or text row.
			if (key.equals(getString(R.string.user_language_key))) {
				// Set default to "use app language settings".
				String keyUseAppLang = getString(R.string.use_app_language_settings);
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean(keyUseAppLang, true);
				edit.commit();
				
				localizeItems();
			}
		}
		else if (pref instanceof EditTextPreference) {
			// Text rows show their raw entered text as the summary.
			pref.setSummary(((EditTextPreference)pref).getText());
		}
		
	}
	
	private void logout() {
	    // The flag must be set before startActivity and finish, because those trigger onPause,
	    // which checks it.
	    mLogoutRequested = true;
		SharedPreferences.Editor edit = PreferenceManager.getDefaultSharedPreferences(this).edit();
		// The stored name, password and user id are blanked, and first-use is set to true. All of
		// it is committed synchronously before the start-up activity launches and reads them.
		edit.putString(getString(R.string.username_key), "");
		edit.putString(getString(R.string.password_key), "");
		edit.putString(getString(R.string.userid_key), "");
		edit.putBoolean(getString(R.string.first_use_key), true);	
		edit.commit();
		
	    Intent intent = new Intent(this, StartUpActivity.class);
	    // NEW_TASK with CLEAR_TASK discards the whole back stack, so the start-up activity becomes
	    // the only activity and Back cannot return to a logged-in screen.
	    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
	    startActivity(intent);
	    finish();
	}

	/**
	 * The static helper casts the context to Activity, so callers must pass an Activity context or
	 * the cast throws ClassCastException.
	 */
	public static void launchActivateLicense(Context context) {
		// Open "Activate licence" page from QTW
		Intent intent = Settings.getQTWIntent(context, "license");
		((Activity)context).startActivity(intent);
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onPreferenceClick(Preference preference)
	{
		// Each branch compares the clicked row's key. Keys from string resources must be fetched
		// with getString because the XML rows use the resource values.
		if (preference.getKey().equals(getString(R.string.username_key)))
		{
			// Request code 1 is also used by sign-up. onActivityResult does not check the code and
			// reacts to any RESULT_OK.
			startActivityForResult(Settings.getQTWIntent(this, "login"), 1);
		}
		else if (preference.getKey().equals(getString(R.string.clear_cache_key)))
		{
			// This is the same clear-and-go-home sequence onPause uses after a language change,
			// run here on demand.
			Utils.clearCache(this, true, null);
		    Intent intent = Settings.getHomeScreenIntent(this);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
		}
		else if (preference.getKey().equals("network_quality_report")) {
			Intent intent = new Intent(this, NetworkQualityReportActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			// CLEAR_TOP with SINGLE_TOP reuses an existing report activity instead of stacking
			// another copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);
		}
		else if (preference.getKey().equals("check_for_updates")) {
			new Sync(this).performSync(true, true, false, null);
		}
		else if (preference.getKey().equals(getString(R.string.activate_licence_key))) {
			// Open "Activate licence" page from QTW
			if (Settings.checkIsLogged(this, "ActivateLicenseMsg", false)) {
				launchActivateLicense(this);
			}			
		} 
		else if (preference.getKey().equals("feedback_key")){
			if (Settings.checkIsLogged(this, "SendFeedbackMsg", false)) {
				// Open Feedback page from QTW
				Intent intent = Settings.getQTWIntent(this, "feedback");
				startActivity(intent);
			}
		}
		else if (preference.getKey().equals(getString(R.string.sign_up))) {
			Intent intent = Settings.getQTWIntent(this, "signin");
			startActivityForResult(intent, 1);
		}
		else if (preference.getKey().equals(getString(R.string.change_password_key))) {
			if (Settings.checkIsLogged(this, "ChangePasswordMsg", false)) {
				// Open Change Password page from QTW
				Intent intent = Settings.getQTWIntent(this, "changePass");				
				startActivity(intent);
			}
		}
		else if (preference.getKey().equals("target_lang")) {
			// The dialog has two entries: index 0 is English and index 1 is Chinese.
			CharSequence[] items = new CharSequence[2];
			items[0] = Localization.getLocalizedText(this, "English");
			items[1] = Localization.getLocalizedText(this, "Chinese");

			String targetLang = PreferenceManager.getDefaultSharedPreferences(this).getString("userSelectedLearningLanguage", "");
			// Only "zh_CN" preselects Chinese. Any other stored value, including none, preselects
			// English, so one item is always checked when the dialog opens.
			int selectedIdx = (targetLang.equals("zh_CN")) ? 1 : 0;

			new AlertDialog.Builder(this)
			.setTitle(Localization.getLocalizedText(this, "TargetLang"))
			.setSingleChoiceItems(items, selectedIdx, null)
			.setPositiveButton(Localization.getLocalizedText(this, "Ok"), 
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();

					// The checked row is read when OK is pressed, because the list listener passed
					// to setSingleChoiceItems is null. Position 1 maps to "zh_CN" and any other
					// position to "en_US".
					String targetLang = (((AlertDialog)dialog).getListView().getCheckedItemPosition() == 1) ? "zh_CN" : "en_US";

					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
					SharedPreferences.Editor edit = prefs.edit();
					// The value is only stored here. The cache clear and restart happen in
					// onPause, when it differs from mInitialTargetLang.
					edit.putString("userSelectedLearningLanguage", targetLang);
					edit.commit();

					PreferenceScreen prefTargetLang = (PreferenceScreen)findPreference("target_lang");
					if (prefTargetLang != null) {
						prefTargetLang.setSummary(Localization.getLocalizedText(SettingsActivity.this, targetLang.equals("en_US") ? "English" : "Chinese"));				
					}

					// The changed target language is applied in onPause
				} 
			}).show();
		
		}
		else if (preference.getKey().equals("test_api")) {
			// Each test branch configures WIGActivity only through string-keyed extras, and
			// "LocalURL" points at a page in the app's assets. The same keys recur in every branch
			// below.
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/commonTest/platformAPI/test.html");
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("Focusable", true);			
			intent.putExtra("HideActionBar", true);
			intent.putExtra("ForceLandscape", false);
			startActivity(intent);
		} 
		else if (preference.getKey().equals("test_database")) {
			InputStream in = null;
			OutputStream out = null;
			try {
				// The cache database is copied to the app's external files directory before the
				// test page opens.
				File src = getDatabasePath("allatraCache.db");
				File dst = new File(getExternalFilesDir(null), "allatraCache.db");

				in = new FileInputStream(src);
				out = new FileOutputStream(dst);

				// The copy moves 1 KB at a time. read returns -1 at end of file, which ends the
				// loop.
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}

			} catch (FileNotFoundException e) {
				// Copy errors are only printed. The test page still opens afterwards.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				// The streams are closed in separate try blocks, so a failure closing the input
				// still lets the output be closed.
				try {
					if (in != null) in.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					if (out != null) out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/commonTest/database/databaseTest.html");
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("Focusable", true);			
			intent.putExtra("HideActionBar", true);
			intent.putExtra("ForceLandscape", false);
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_asr")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/commonTest/mic/index.html");
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("Focusable", true);			
			intent.putExtra("HideActionBar", true);
			intent.putExtra("ForceLandscape", true);
			String lang = Utils.getUserLanguage(this);
			// The query string passes user and language to the page, for example user "42" and
			// language "en" give "?userId=42&lang=en&htmlMode=true". The v1 branch leaves out
			// htmlMode, and the native branch sends htmlMode=false to the same page.
			String params = "?userId=" + Utils.getUserId(this) + "&lang=" + lang + "&htmlMode=true";
			intent.putExtra("urlParams", params);
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_asr_v1")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/commonTest/mic(v1.0)/index.html");
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("Focusable", true);			
			intent.putExtra("HideActionBar", true);
			intent.putExtra("ForceLandscape", true);
			String lang = Utils.getUserLanguage(this);
			String params = "?userId=" + Utils.getUserId(this) + "&lang=" + lang;
			intent.putExtra("urlParams", params);
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_asr_android")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/commonTest/mic/index.html");
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("Focusable", true);			
			intent.putExtra("HideActionBar", true);
			intent.putExtra("ForceLandscape", true);
			String lang = Utils.getUserLanguage(this);
			String params = "?userId=" + Utils.getUserId(this) + "&lang=" + lang + "&htmlMode=false";
			intent.putExtra("urlParams", params);
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_loading_screen")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/commonTest/loadingScreen/loading.html");
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("Focusable", true);			
			intent.putExtra("HideActionBar", true);
			intent.putExtra("ForceLandscape", false);
			// This is the only dev test that sets the WebView progress and splash extras.
			// getLimAppIntent sets the same keys with limit 100 and JS-managed hiding off.
			intent.putExtra("WebViewProgressLimit", 30);
			intent.putExtra("WebViewDisplaySplash", true);
			intent.putExtra("WebViewProgressHideManagedByJS", true);
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_plot")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/commonTest/plot/plot.html");
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("Focusable", true);			
			intent.putExtra("HideActionBar", true);
			intent.putExtra("ForceLandscape", false);
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_grammar")) {
			final CharSequence[] items = { "None",
					"TEST_RECORDING_ERROR",
					"TEST_NO_SPEECH",
					"TEST_CONNECTION_ERROR",
					"TEST_NO_CONNECTION_ERROR",
					"TEST_RESPONSE_PARSING_ERROR",
					"TEST_PRIMARY_DATA_STORAGE_ERROR",
					"TEST_SD_DATA_STORAGE_ERROR",
					"TEST_ERROR_GRAMMAR_COMPILATION",
					"TEST_ERROR_AUDIO_BROKEN",
					"TEST_ERROR_QASAR_UNKNOWN",
					"TEST_ERROR_REC_REJECTED",
					"TEST_NO_SERVER_RESPONSE",
					"TEST_SERVER_ERROR"
			};

			String testGrammar = PreferenceManager.getDefaultSharedPreferences(this).getString("TestGrammar", "None");
			// A linear search preselects the stored value's index. An unknown stored value falls
			// back to index 0, "None".
			int selectedIdx = 0;
			for (int i = 0; i < items.length; ++i) {
				if (testGrammar.equals(items[i])) {
					selectedIdx = i;
					break;
				}
			}

			new AlertDialog.Builder(this)
			.setSingleChoiceItems(items, selectedIdx, null)
			.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
					// An item is preselected when the dialog opens, so the checked position is a
					// valid index into items.
					int selectedPosition = ((AlertDialog)dialog).getListView().getCheckedItemPosition();
					String testGrammar = (String) items[selectedPosition];
					
					SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(SettingsActivity.this);
					SharedPreferences.Editor edit = prefs.edit();
					// The choice is stored under "TestGrammar", the key onResume reads to show the
					// same summary.
					edit.putString("TestGrammar", testGrammar);		
					edit.commit();
					
					PreferenceScreen prefTestGrammar = (PreferenceScreen)findPreference("test_grammar");
					if (prefTestGrammar != null){						
						prefTestGrammar.setSummary(testGrammar);
					}
				} 
			}).show();
		}
		else if (preference.getKey().equals("test_purchase")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("HideActionBar", false);
			// The format produces "?launchMode=payment&purchasePackageName=Test
			// package&purchasePackagePhoto=/cloudapp/resource/images/packages/p3917.gif&purchasePackageId=3918",
			// with values inserted as given and not URL-encoded.
			String params = String.format("?%s=%s&%s=%s&%s=%s&%s=%s",
					"launchMode",
					"payment",
					"purchasePackageName",
					"Test package",
					"purchasePackagePhoto",
					"/cloudapp/resource/images/packages/p3917.gif",
					"purchasePackageId",
					"3918"
					);
			
			intent.putExtra("urlParams", params);					
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/qtw/index.html");
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_sns_outro")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/commonTest/ktOutro/outro.html");
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("Focusable", true);			
			intent.putExtra("HideActionBar", true);
			intent.putExtra("ForceLandscape", false);
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_cm_payment")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/commonTest/cm_payment/test_cm_payment.html");
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("Focusable", true);			
			intent.putExtra("HideActionBar", true);
			intent.putExtra("ForceLandscape", false);
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_drawing_api") ||
				preference.getKey().equals("test_drawing_api_old")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/qtw2.0/index.html");
			// Both drawing-API rows share this branch. The old-library variant sends the base
			// parameters, and the other appends "&usesDrawingAPI=true".
			String urlParams = "?spid=1003&lang=en&launchMode=login";
			
			if (preference.getKey().equals("test_drawing_api_old")) {
				intent.putExtra("urlParams", urlParams);
			}
			else {
				intent.putExtra("urlParams", urlParams + "&usesDrawingAPI=true");
			}			
					
			intent.putExtra("Focusable", true);			
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);			
			intent.putExtra("UseWideViewPort", mTC_useWideViewPort);
			intent.putExtra("LoadWithOverviewMode", false);
			startActivity(intent);
		}
				
		else if (preference.getKey().equals("test_wig")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);			
			intent.putExtra("HideActionBar", true);
			intent.putExtra("UseWideViewPort", mWIG_useWideViewPort);
			intent.putExtra("LoadWithOverviewMode", false);
			// The format yields "?skipintro=true".
			String params = String.format("?%s=%s", "skipintro", "true");
			intent.putExtra("urlParams", params);					
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/wig/index.html");
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_topic_challenge")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);
			intent.putExtra("UseWideViewPort", mTC_useWideViewPort);
			intent.putExtra("LoadWithOverviewMode", false);
			intent.putExtra("HideActionBar", true);				
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/topicChallenge/index.html");
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_er")) {
			// This launches the same intent startER builds for callers outside this class.
			startER(this);
		} 
		else if (preference.getKey().equals("test_pizza")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/pizza/index.html");
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);
			intent.putExtra("LoadWithOverviewMode", false);
			intent.putExtra("HideActionBar", true);
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_ispell_competition")) {
			Settings.startCompetition(this);
		}
		else if (preference.getKey().equals(getString(R.string.logout_key))) 
		{
			// The server logout is asynchronous. Local logout runs from the callback on success
			// and on error alike, so the user is logged out even when the request fails.
			Utils.NetworkResultListener resultListener = new Utils.NetworkResultListener()
			{
				public void onDataLoaded(Context context, String response)
				{
					logout();
				}

				public void onProgressChanged(int progress)
				{
				}

				public void onError(int errorCode, long bytesRead)
				{
					logout();
				}
			};

			String url = NetworkTask.buildCommandUrl(this, "logout.jsp", null, 1);
			NetworkTask logoutTask = new NetworkTask(this, url, 4, Localization.getLocalizedText(this, "PleaseWait"), Localization.getLocalizedText(this, "LoggingOut"), resultListener, 0, null);
			// The click handler returns right after starting the task. All further work happens in
			// the listener above.
			logoutTask.execute();
		}

		else if (preference.getKey().equals("test_remote_platform_key")) {
			Intent intent = new Intent(this, WIGActivity.class);
			Settings.getAPIHost(this);
			// This branch sets "PlayURL" to a path under the versioned cloudapp folder, for
			// example "/<folder>/plugins/commonTest/platformAPI/test.html", instead of a LocalURL.
			intent.putExtra("PlayURL", String.format("/%s/plugins/commonTest/platformAPI/test.html", Utils.getVersionedCloudapp(this)));
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("Focusable", true);			
			intent.putExtra("HideActionBar", true);
			intent.putExtra("ForceLandscape", false);
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_supplement")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);
			intent.putExtra("UseWideViewPort", mPet_useWideViewPort);
			intent.putExtra("LoadWithOverviewMode", false);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/hospitalitySupplement/index.html");
			startActivity(intent);
		}
		else if (preference.getKey().equals("switch_embedded_or_remote")) {
			PreferenceScreen prefUseEmbedded = (PreferenceScreen)findPreference("switch_embedded_or_remote");		
			if (prefUseEmbedded != null){	
				SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
				// The toggle reads with default true, inverts, commits, and shows the new value.
				// onResume shows it with the same default, so both views agree.
				boolean useEmbedded = prefs.getBoolean("UseEmbeddedCMVM", true);
				useEmbedded = !useEmbedded;
				SharedPreferences.Editor edit = prefs.edit();
				edit.putBoolean("UseEmbeddedCMVM", useEmbedded);
				edit.commit();
				prefUseEmbedded.setSummary(useEmbedded ? "true" : "false" );
			}
		}
		else if (preference.getKey().equals("test_intro")) {
			Intent intent = getIntroIntent(this);
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_dubbing_show")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);
			intent.putExtra("UseWideViewPort", mPet_useWideViewPort);
			intent.putExtra("LoadWithOverviewMode", false);
			intent.putExtra("HideActionBar", true);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/dubbingShow/index.html");
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_send_log")) {
			Process process = null;
			try                                                      
			{                                                           
			  // "logcat -d" dumps the current log buffer and exits, so the read loop below ends
			  // when the output stream closes.
			  process = Runtime.getRuntime().exec("logcat -d");
			  BufferedReader bufferedReader = new BufferedReader(        
			  new InputStreamReader(process.getInputStream()));          

			  StringBuilder log=new StringBuilder();
			  String line;
			  while ((line = bufferedReader.readLine()) != null)         
			  {                                                       
				  // Each line is followed by "\n\r" in the collected text.
				  log.append(line + "\n\r");
			  }

			  // Create the Intent object
			  Intent i = new Intent(android.content.Intent.ACTION_SEND);                       

			  // Set the MIME type
			  i.setType("message/rfc822");                 

			  // Add the recipients                     
			  i.putExtra(Intent.EXTRA_EMAIL  , new String[]{"debug-logs@devteam.example"});      

			  // Add the subject
			  i.putExtra(Intent.EXTRA_SUBJECT, "Debug log");                

			  // Add the message
			  i.putExtra(Intent.EXTRA_TEXT   , log.toString());                

			  try {
			      startActivity(Intent.createChooser(i, "Send mail..."));
			  } catch (ActivityNotFoundException ex) {
			      Toast.makeText(this, "There are no email clients installed.", Toast.LENGTH_SHORT).show();
			  }
			} 
			catch (IOException e) 
			{                                                           
			}
			finally
			{
				// The finally block closes the process output and destroys the process even when
				// reading failed. An IOException from reading is otherwise ignored.
				if (process != null) {
					try {
						process.getInputStream().close();
					} catch (IOException e) {
						e.printStackTrace();
					}
					process.destroy();
				}
			}
		}
		else if (preference.getKey().equals("test_favorites")) {
			// Passing false opens favorites mode. The flashcards branch passes true after storing
			// its word list.
			Intent intent = getFlashcardsIntent(this, false);
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_flashcards")) {
			String wordIds = "[\"vm_10576\",\"vm_10455\",\"vm_10530\",\"vm_11521\",\"vm_11318\",\"vm_4727\",\"vm_2274\",\"vm_2127\",\"vm_1179\"]";
			SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
		    // The fixed word-id list is committed synchronously before the intent starts, so the
		    // flashcard page can read it from "flashcardWordIds".
		    editor.putString("flashcardWordIds", wordIds);
		    editor.commit();
		    
		    Intent intent = getFlashcardsIntent(this, true);
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_lim_home")) {
			Intent intent = getLimHomeScreenIntent(this);
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_lim_purchase")) {
			// The LIM purchase test uses package id "3918", the same id as the "Test Purchase"
			// branch.
			Intent intent = getLimPurchaseIntent(this, "3918");
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_package_preload")) {
			Intent intent = getPackagePreloadIntent(this, "4242");
			startActivity(intent);
		}
		else if (preference.getKey().equals("pet_game")) {
			Intent intent = getPetIntent(this);
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_chinese_characters_key")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);			
			intent.putExtra("UseWideViewPort", mCC_useWideViewPort);
			intent.putExtra("LoadWithOverviewMode", false);
			intent.putExtra("HideActionBar", true);		
			// This test uses fixed lesson, user and language parameters instead of the current
			// user's values.
			String params = "?difficulty=easy&lessonId=148990&defaultUserLanguage=zh_CN&spid=1003&lang=en_US&userId=209035&lessonLang=zh_CN";
			intent.putExtra("urlParams", params);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/chineseCharacters/index.html");
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_matching_key")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);		
			intent.putExtra("LoadWithOverviewMode", false);
			intent.putExtra("HideActionBar", true);		
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/matching/index.html");
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_er_3")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);		
			intent.putExtra("LoadWithOverviewMode", false);
			intent.putExtra("HideActionBar", true);
			intent.putExtra("Focusable", true);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/er3.0/index.html");
			startActivity(intent);
		}		
		else if (preference.getKey().equals("test_little_crab")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);		
			intent.putExtra("LoadWithOverviewMode", false);
			intent.putExtra("HideActionBar", true);		
			
			String params = "?lessonId=130728&lang=en_US&spid=1003";
			intent.putExtra("urlParams", params);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/littleCrab/index.html");
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_escape_hives")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);		
			intent.putExtra("LoadWithOverviewMode", false);
			intent.putExtra("HideActionBar", true);		
			
			String params = "?lessonId=130728&lang=en_US&spid=1003";
			intent.putExtra("urlParams", params);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/escapeHives/index.html");
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_cross_the_bridge")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);		
			intent.putExtra("LoadWithOverviewMode", false);
			intent.putExtra("HideActionBar", true);		
			
			String params = "?lessonId=148971&lang=en_US&spid=1003";
			intent.putExtra("urlParams", params);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/crossTheBridge/index.html");
			
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_soccer_2")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);		
			intent.putExtra("LoadWithOverviewMode", false);
			intent.putExtra("HideActionBar", true);	
			intent.putExtra("Focusable", true);
			
			String params = "?lessonId=109463&scorePerWord=50&lang=en_US&spid=1003";
			intent.putExtra("urlParams", params);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/soccer2.0/index.html");
			startActivity(intent);
		} 
		else if (preference.getKey().equals("test_basketball_2")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);		
			intent.putExtra("LoadWithOverviewMode", false);
			intent.putExtra("HideActionBar", true);		
			
			// Basketball reuses the soccer page and differs only by the "skin=basketball"
			// parameter.
			String params = "?skin=basketball&lessonId=109463&scorePerWord=50&lang=en_US&spid=1003";
			intent.putExtra("urlParams", params);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/soccer2.0/index.html");
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_competition_2")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);		
			intent.putExtra("LoadWithOverviewMode", false);
			intent.putExtra("HideActionBar", true);		
			
			String params = "?userId=240007&lang=en_US&mode=asiaCup&location=China&spid=1003";
			intent.putExtra("urlParams", params);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/competition2.0/index.html");
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_hidden_object")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);		
			intent.putExtra("LoadWithOverviewMode", false);
			intent.putExtra("HideActionBar", true);		
			
			String params = "?lessonId=109463&scorePerWord=50&lang=en_US&spid=1003";
			intent.putExtra("urlParams", params);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/hiddenObject/index.html");
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_rider")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);		
			intent.putExtra("LoadWithOverviewMode", false);
			intent.putExtra("HideActionBar", true);		
			
			String params = "?lessonId=109463&scorePerWord=50&lang=en_US&spid=1003";
			intent.putExtra("urlParams", params);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/rider/index.html");
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_sub_attack")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);		
			intent.putExtra("LoadWithOverviewMode", false);
			intent.putExtra("HideActionBar", true);		
			
			String params = "?lessonId=109463&scorePerWord=50&lang=en_US&spid=1003";
			intent.putExtra("urlParams", params);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/subAttack/index.html");
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_alien_attack")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);		
			intent.putExtra("LoadWithOverviewMode", false);
			intent.putExtra("HideActionBar", true);		
			
			// Alien attack reuses the sub attack page with "&skin=alien" appended.
			String params = "?lessonId=109463&scorePerWord=50&lang=en_US&spid=1003&skin=alien";
			intent.putExtra("urlParams", params);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/subAttack/index.html");
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_dictation")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);		
			intent.putExtra("LoadWithOverviewMode", false);
			intent.putExtra("HideActionBar", true);		
			intent.putExtra("Focusable", true);
			
			String params = "?lessonId=129318&scorePerWord=50&lang=en_US&spid=1003";
			intent.putExtra("urlParams", params);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/dictation/index.html");
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_pinyin_typing")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);		
			intent.putExtra("LoadWithOverviewMode", false);
			intent.putExtra("HideActionBar", true);		
			
			String params = "?lessonId=129286&scorePerWord=50&lang=en_US&spid=1003";
			intent.putExtra("urlParams", params);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/pinyinTyping/index.html");
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_catching") ||
				preference.getKey().equals("test_catching_native")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			intent.putExtra("ForceLandscape", true);		
			intent.putExtra("LoadWithOverviewMode", false);
			intent.putExtra("HideActionBar", true);		
			
			String params = "?lessonId=109463&scorePerWord=50&lang=en_US&defaultUserLanguage=en_US&spid=1003";
			
			// Select native or HTML rendering
			params += preference.getKey().equals("test_catching_native") ? "&htmlMode=false" : "&htmlMode=true";
			
			intent.putExtra("urlParams", params);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/catching/index.html");
			
			startActivity(intent);
		}
		else if (preference.getKey().equals("test_pinyin_chart") ||
				preference.getKey().equals("test_pinyin_chart_native")) {
			Intent intent = new Intent(this, WIGActivity.class);
			intent.putExtra("FullScreen", true);
			intent.putExtra("StopSoundsOnPause", false);
			// Unlike the other game tests, the pinyin chart is launched without forcing landscape.
			intent.putExtra("ForceLandscape", false);		
			intent.putExtra("LoadWithOverviewMode", false);
			intent.putExtra("HideActionBar", true);		
			
			String params = 
					"?lessonId=155889&lang=en_US&spid=1003";
			
			// Select native or HTML rendering
			params += preference.getKey().equals("test_pinyin_chart_native") ? "&htmlMode=false" : "&htmlMode=true";
			
			intent.putExtra("urlParams", params);
			intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/pinyinChart/index.html");
			
			startActivity(intent);
		}
		// The method returns true for every click, including keys no branch matches.
		return true;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Only RESULT_OK from the login or sign-up page clears the cache and returns home with
		// CLEAR_TOP. Any other result leaves the settings screen as it is.
		if (resultCode == RESULT_OK) {
			Utils.clearCache(this, false, null);
		    Intent intent = Settings.getHomeScreenIntent(this);
		    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);		
		}
	}
	
	private void getLanguageList() {
	    SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		String keyLangList = getString(R.string.user_language_list);
		// The stored value is expected to be a JSON array of objects, each with "name" and
		// "locale".
		String langList = prefs.getString(keyLangList, "");
		try {
			List<String> entries = new ArrayList<String>();
			List<String> entryValues = new ArrayList<String>();
			
			// If the stored string is not a JSON array, or any object lacks "name" or "locale",
			// JSONException is thrown. Nothing is applied and the list keeps its previous entries
			// and enabled state.
			JSONArray languages = new JSONArray(langList);
			
			for (int i = 0; i < languages.length(); i++) {
				JSONObject lang = languages.getJSONObject(i);
				String name = lang.getString("name");
				String locale = lang.getString("locale");
				
				// The two lists are filled in step, so entry i shows a language's name and stores
				// its locale as the value.
				entries.add(name);
				entryValues.add(locale);
			}
			
			ListPreference prefLang = (ListPreference)findPreference(getString(R.string.user_language_key));
			prefLang.setEntries(entries.toArray(new String[0]));
			prefLang.setEntryValues(entryValues.toArray(new String[0]));
			
			// getEntry is null when the stored value is not among the new locales. In that case
			// the existing summary is kept.
			if (prefLang.getEntry() != null) {
				prefLang.setSummary(prefLang.getEntry());
			}
			
			// The list is enabled only after a full successful parse.
			prefLang.setEnabled(true);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	private void setupASRLevelPreferenceDialog() {
		List<String> entries = new ArrayList<String>();
		List<String> entryValues = new ArrayList<String>();

		// Labels are localized while the stored values stay fixed as "high", "medium" and "low". A
		// language change therefore relabels the rows without changing the saved value.
		entries.add(Localization.getLocalizedText(this, "HighForExperts"));
		entryValues.add("high");
		
		entries.add(Localization.getLocalizedText(this, "Medium"));
		entryValues.add("medium");
		
		entries.add(Localization.getLocalizedText(this, "LowForBeginners"));
		entryValues.add("low");
		
		ListPreference prefASR = (ListPreference)findPreference(getString(R.string.asr_level_key));
		prefASR.setEntries(entries.toArray(new String[0]));
		prefASR.setEntryValues(entryValues.toArray(new String[0]));
		
		// The summary is updated only when the stored value matches one of the three values.
		if (prefASR.getEntry() != null) {
			prefASR.setSummary(prefASR.getEntry());
		}				
	}
	
//	-------------------------------- Games -------------------------------------------
	public static void startER(Context context) {
		// Unlike the builders below, this helper starts the activity itself, using the caller's
		// context.
		Intent intent = new Intent(context, WIGActivity.class);
		intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/er3.0/index.html");
		intent.putExtra("FullScreen", true);
		intent.putExtra("StopSoundsOnPause", false);
		intent.putExtra("Focusable", true);			
		intent.putExtra("HideActionBar", true);
		intent.putExtra("ForceLandscape", true);
		intent.putExtra("UseWideViewPort", mER_useWideViewPort);
		intent.putExtra("LoadWithOverviewMode", false);
		context.startActivity(intent);
	}	
	
	public static Intent getPetIntent(Context context) {
		Intent intent = new Intent(context, WIGActivity.class);
		intent.putExtra("FullScreen", true);
		intent.putExtra("StopSoundsOnPause", false);
		intent.putExtra("ForceLandscape", true);		
		intent.putExtra("UseWideViewPort", mPet_useWideViewPort);
		intent.putExtra("LoadWithOverviewMode", false);
		intent.putExtra("HideActionBar", true);				
		intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/pet/index.html");
		return intent;
	}	
	
	public static Intent getIntroIntent(Context context) {		
		Intent intent = new Intent(context, WIGActivity.class);
		intent.putExtra("FullScreen", true);
		intent.putExtra("StopSoundsOnPause", false);
		// The intro reuses the ER wide-viewport flag and passes the current SPID and user
		// language, for example "?launchMode=intro&spid=1003&lang=en".
		intent.putExtra("UseWideViewPort", mER_useWideViewPort);
		intent.putExtra("LoadWithOverviewMode", false);
		intent.putExtra("HideActionBar", true);				
		String SPID = Settings.getSPID(context);
		String lang = Utils.getUserLanguage(context);	
		String params = "?launchMode=intro&spid=" + SPID + "&lang=" + lang;					
		intent.putExtra("urlParams", params);			
		intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/qtw2.0/index.html");
		return intent;		
	}	
	
	public static Intent getPackagePreloadIntent(Context context, String packageId) {		
		Intent intent = new Intent(context, WIGActivity.class);
		intent.putExtra("FullScreen", true);
		intent.putExtra("StopSoundsOnPause", false);
		intent.putExtra("UseWideViewPort", mER_useWideViewPort);
		intent.putExtra("LoadWithOverviewMode", false);
		intent.putExtra("HideActionBar", true);				
		String SPID = Settings.getSPID(context);
		String userId = Utils.getUserId(context);
		String lang = Utils.getUserLanguage(context);	
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
	    // The default user language comes from shared preferences and is empty when none is
	    // stored.
	    String defaultUserLanguage = prefs.getString(context.getString(R.string.location_default_user_language_key), "");
	    
	    // The package id is spliced verbatim into a fixed percent-encoded fragment, so it must
	    // already be URL-safe.
	    String packageData = "&packageData=%7B%22Name%22%3A%22%22%2C%22Id%22%3A%22"+packageId+"%22%7D";
	    
		String params = "?spid=" + SPID + "&launchMode=packagePreloader&config=getSpidInfoAndOnePackageConfig&" + packageData +
				"&userId=" + userId + 
				"&lang=" + lang +
				"&testCM=true&testVM=true&testTopicPhotos=true&callLessonQuit=true&testGames=true" + 
				"&defaultUserLanguage=" + defaultUserLanguage;
		
		intent.putExtra("urlParams", params);			
		intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/qtw2.0/index.html");
		return intent;		
	}	
	
	public static Intent getFlashcardsIntent(Context context, boolean isFlashcards) {		
		Intent intent = new Intent(context, WIGActivity.class);
		intent.putExtra("FullScreen", true);
		intent.putExtra("StopSoundsOnPause", false);
		intent.putExtra("ForceLandscape", false);		
		intent.putExtra("LoadWithOverviewMode", false);
		intent.putExtra("HideActionBar", true);				
		String SPID = Settings.getSPID(context);
		String userId = Utils.getUserId(context);
		String lang = Utils.getUserLanguage(context);		
		// The flag only selects the launch mode: true gives "flashCards" and false gives
		// "favorites".
		String s = isFlashcards ? "flashCards" : "favorites";
		
		String targetLanguage = Utils.getTargetLanguage(context);
		Log.d("AllatraLang", "Run " + s + ", target language is " + targetLanguage);
		
		// For example, SPID "1003", language "en", user "42" and target "zh_CN" give
		// "?launchMode=flashCards&hasTopBar=true&topBarSkin=QT&spid=1003&lang=en&userId=42&targetLang=zh_CN".
		String params = "?launchMode=" + s + "&hasTopBar=true&topBarSkin=QT&spid=" + SPID + "&lang=" + lang + "&userId=" + userId + "&targetLang=" + targetLanguage;	
		
		intent.putExtra("urlParams", params);			
		intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/qtw2.0/index.html");
		return intent;		
	}		
	
	public static Intent getLimHomeScreenIntent(Context context) {		
		Intent intent = new Intent(context, WIGActivity.class);
		intent.putExtra("FullScreen", true);
		intent.putExtra("StopSoundsOnPause", false);
		intent.putExtra("ForceLandscape", false);		
		intent.putExtra("LoadWithOverviewMode", false);
		intent.putExtra("HideActionBar", true);				
		String SPID = Settings.getSPID(context);
		String userId = Utils.getUserId(context);
		String lang = Utils.getUserLanguage(context);		
		String targetLanguage = Utils.getTargetLanguage(context);
		// This differs from the flashcards query by launch mode "homeLim" and by having no
		// topBarSkin parameter.
		String params = "?launchMode=homeLim&hasTopBar=true&spid=" + SPID + "&lang=" + lang + "&userId=" + userId + "&targetLang=" + targetLanguage;			
		intent.putExtra("urlParams", params);			
		intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/qtw2.0/index.html");
		return intent;		
	}		
	
	public static Intent getLimPurchaseIntent(Context context, String packageId) {		
		Intent intent = new Intent(context, WIGActivity.class);
		intent.putExtra("FullScreen", true);
		intent.putExtra("StopSoundsOnPause", false);
		intent.putExtra("ForceLandscape", false);		
		intent.putExtra("LoadWithOverviewMode", false);
		intent.putExtra("HideActionBar", true);				
		String SPID = Settings.getSPID(context);
		String userId = Utils.getUserId(context);
		String lang = Utils.getUserLanguage(context);		
		// The package id is appended as given, so callers control which package the purchase page
		// shows.
		String params = "?launchMode=purchase&hasTopBar=true&spid=" + SPID + "&lang=" + lang + "&userId=" + userId + "&packageId=" + packageId;			
		intent.putExtra("urlParams", params);			
		intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/qtw2.0/index.html");
		return intent;		
	}		
	
	public static Intent getLimAppIntent(Context context) {		
		Intent intent = new Intent(context, WIGActivity.class);
		intent.putExtra("FullScreen", true);
		intent.putExtra("StopSoundsOnPause", false);
		intent.putExtra("ForceLandscape", false);		
		intent.putExtra("LoadWithOverviewMode", false);
		intent.putExtra("HideActionBar", true);		
		// This is the only builder here that sets the progress extras, with limit 100 and hiding
		// not managed by JavaScript. The only URL parameter it sends is the SPID.
		intent.putExtra("WebViewProgressLimit", 100);
		intent.putExtra("WebViewDisplaySplash", true);
		intent.putExtra("WebViewProgressHideManagedByJS", false);
		
		String SPID = Settings.getSPID(context);
		
		String params = "?spid=" + SPID;
		
		intent.putExtra("urlParams", params);			
		intent.putExtra("LocalURL", "file:///android_asset/cloudapp/plugins/qtw2.0/index.html");
		return intent;		
	}		
}
