/*
 * Drives the older settings activity under Robolectric against a fresh local learning server,
 * clicking preferences through their own click listeners and checking the intents they start, the
 * prefs they write and what the server reports afterwards. Each test gets a new LearningHost in
 * startServer, which also writes the server's address into the app's location prefs, and
 * stopServer stops it, so no test sees another's server sessions. Prefs that a screen depends on
 * are written before settings() creates the activity, which then reads them.
 */
package com.allatra.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceCategory;
import android.widget.TextView;

import com.allatra.NetworkQualityReportActivity;
import com.allatra.R;
import com.allatra.SettingsActivity;
import com.allatra.StartUpActivity;
import com.allatra.WIGActivity;
import com.allatra.commons.utils.network.NetworkQualityMonitor;
import com.allatra.driver.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;

/** The older settings screen and the network report it opens, against the local learning server. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {
    /**
     * Replaced before every test and stopped after it; each host listens on its own free port.
     */
    private LearningHost host;

    @Before
    public void startServer() throws Exception {
        host = new LearningHost();
    }

    @After
    public void stopServer() {
        host.stop();
    }

    /**
     * Creates the activity through AppDriver by its declared class name and returns the instance
     * its controller holds, so any prefs a test needs must already be written when this is called.
     */
    private static SettingsActivity settings() throws Exception {
        return (SettingsActivity) AppDriver.declared("com.allatra.SettingsActivity", null).controller.get();
    }

    /**
     * Calls the preference's listener directly instead of clicking a view, then takes the next
     * activity the screen started; the shadow hands each started intent out once, and this returns
     * null when the click started none.
     */
    private static Intent click(SettingsActivity settings, String key) {
        Preference preference = settings.findPreference(key);
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
        return shadowOf(settings).getNextStartedActivity();
    }

    @Test
    public void theAccountEntriesOpenTheirPagesAndLogoutEndsTheSessionOnTheServer() throws Exception {
        // Opens a session for the learner on the server, so logout has a server session to end;
        // the userId 501 written next is the same id queried at the end of the test.
        host.get("/service/starhub/login.jsp?username=learner&password=learner");
        LearningHost.prefs().edit().putString("userId", "501").putString("username", "learner").commit();
        SettingsActivity settings = settings();

        Intent login = click(settings, "username");
        assertEquals(WIGActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("?spid=1001&page=login", login.getStringExtra("urlParams"));
        assertEquals("?spid=1001&page=signin", click(settings, "sign_up").getStringExtra("urlParams"));
        assertEquals("?spid=1001&page=changePass", click(settings, "change_password").getStringExtra("urlParams"));

        // Logout finishes the screen only after its task ends, so the main looper is run until
        // isFinishing turns true.
        click(settings, "logout");
        assertTrue(LearningHost.idleUntil(settings::isFinishing));
        assertEquals(StartUpActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        // The id is blanked to an empty string rather than removed, which is why the expected
        // value is "" and not null.
        assertEquals("", LearningHost.prefs().getString("userId", null));
        // A second client asking for user 501's messages now gets the login prompt, which shows
        // the session ended on the server and not only in the prefs.
        assertTrue(host.get("/service/getUserMessages.jsp?UserId=501").contains("Please log in."));
    }

    @Test
    public void theLicenceAndFeedbackPagesNeedALogin() throws Exception {
        SettingsActivity settings = settings();
        // No userId has been written, so the click starts nothing and asks for a login in a dialog
        // instead.
        assertNull(click(settings, "activate_licence"));
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Log in to activate a licence.", shadowOf(ask).getMessage().toString());
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The positive button's work runs on the main looper, so it is idled before the login
        // page's intent is looked for.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertEquals("?spid=1001&page=login", shadowOf(settings).getNextStartedActivity().getStringExtra("urlParams"));

        // With a userId present, the same entry now opens its page directly.
        LearningHost.prefs().edit().putString("userId", "501").commit();
        assertEquals("?spid=1001&page=license", click(settings, "activate_licence").getStringExtra("urlParams"));
        assertEquals("?spid=1001&page=feedback", click(settings, "feedback_key").getStringExtra("urlParams"));
    }

    @Test
    public void theLanguageEntryOpensNothingUntilTheServerGaveItsList() throws Exception {
        AppDriver driver = AppDriver.declared("com.allatra.SettingsActivity", null);
        // No userLanguageList pref exists yet, so the click finds no list to show and opens no
        // dialog.
        driver.click("Language");
        assertTrue(driver.dialogs().isEmpty());
    }

    @Test
    public void aNewLanguageIsWrittenAndReloadsTheLessons() throws Exception {
        // The list is a JSON array of locale and name pairs; the summary shows the name whose
        // locale matches userLanguage, so en_US reads as English.
        LearningHost.prefs().edit().putString("userLanguage", "en_US")
                .putString("userLanguageList", "[{\"locale\":\"en_US\",\"name\":\"English\"},{\"locale\":\"zh_CN\",\"name\":\"Chinese\"}]").commit();
        AppDriver driver = AppDriver.declared("com.allatra.SettingsActivity", null);
        SettingsActivity settings = (SettingsActivity) driver.controller.get();
        ListPreference language = (ListPreference) settings.findPreference("userLanguage");
        assertEquals("English", language.getSummary());
        // Setting a value updates the summary to the matching name straight away, and the
        // asr_level value is in the prefs before the screen is paused.
        language.setValue("zh_CN");
        assertEquals("Chinese", language.getSummary());
        ListPreference level = (ListPreference) settings.findPreference("asr_level");
        level.setValue("low");
        assertEquals("Low (for beginners)", level.getSummary());
        assertEquals("low", LearningHost.prefs().getString("asr_level", null));

        // The restart only comes when the screen is paused after the change, which is when
        // StartUpActivity is started.
        driver.controller.pause();
        assertEquals(StartUpActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void clearingTheCacheAndCheckingForUpdates() throws Exception {
        SettingsActivity settings = settings();
        // A file in the cache dir proves the clear: it is gone after the click, which also
        // restarts through StartUpActivity.
        File cached = new File(settings.getCacheDir(), "lesson.json");
        assertTrue(cached.createNewFile());
        assertEquals(StartUpActivity.class.getName(), click(settings, "clear_cache").getComponent().getClassName());
        assertFalse(cached.exists());

        click(settings, "check_for_updates");
        // The update check answers in an alert dialog once its request ends, so the latest
        // dialog's message is polled until it holds the expected text.
        assertTrue(LearningHost.idleUntil(() -> "This is the newest version.".equals(
                String.valueOf(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage()))));
    }

    @Test
    public void theNetworkReportShowsAndClearsTheMonitorsCounts() throws Exception {
        // The report intent is taken before the monitor is reset, and the report screen is later
        // built from that same intent.
        Intent report = click(settings(), "network_quality_report");
        NetworkQualityMonitor monitor = NetworkQualityMonitor.getInstance(org.robolectric.RuntimeEnvironment.getApplication());
        // The monitor is one instance for the application, so its history is cleared first; one
        // started operation reported as an error then gives exactly 1 error and 1 operation.
        monitor.clearHistory();
        monitor.reportNetworkError(monitor.reportNetworkOperationStart("lesson"));
        NetworkQualityReportActivity screen = Robolectric.buildActivity(NetworkQualityReportActivity.class, report).setup().get();
        TextView total = screen.findViewById(R.id.network_total_quality_text);
        // Only the first two lines are fixed, hence startsWith; the text itself is the failure
        // message.
        assertTrue(total.getText().toString(), total.getText().toString().startsWith("Network errors: 1\nNetwork operations: 1\n"));
        // Clearing resets the counts and rewrites the same TextView, so the reference taken above
        // shows the new text.
        screen.findViewById(R.id.clear_results).performClick();
        assertTrue(total.getText().toString(), total.getText().toString().startsWith("Network errors: 0\nNetwork operations: 0\n"));
    }

    @Test
    public void aDeveloperGetsTheDeveloperMenusAndTheirSwitchesWriteThePrefs() throws Exception {
        // With this username the developer categories are filled, which the counts of more than
        // ten entries check.
        LearningHost.prefs().edit().putString("username", "dev_tester").commit();
        SettingsActivity settings = settings();
        assertTrue(((PreferenceCategory) settings.findPreference("dev_category")).getPreferenceCount() > 10);
        assertTrue(((PreferenceCategory) settings.findPreference("game_dev_category")).getPreferenceCount() > 10);
        click(settings, "switch_embedded_or_remote");
        // The default passed is true, so the check passes only when the switch has written false.
        assertFalse(LearningHost.prefs().getBoolean("UseEmbeddedCMVM", true));
        assertEquals("false", settings.findPreference("switch_embedded_or_remote").getSummary());
        // The log line is written first so that the log attached to the mail, found inside the
        // chooser's EXTRA_INTENT, contains it in the "I/Tag: message" form.
        android.util.Log.i("Lesson", "lesson three done");
        Intent mail = click(settings, "test_send_log").getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("I/Lesson: lesson three done"));
        assertTrue(click(settings, "test_flashcards").getStringExtra("urlParams").startsWith("?launchMode=flashCards&"));
    }
}
