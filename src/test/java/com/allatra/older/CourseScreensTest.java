/*
 * Robolectric tests of the older native course screens, and of some newer ones, each run against a
 * LearningHost made fresh before every test and stopped after it. Screens load their rows
 * asynchronously, so most checks first wait with idleUntil until a list or view reaches its
 * expected count, and only then read it. A click starts the next screen, and the test follows the
 * flow by passing the started Intent to start. Logged-in cases first call the host's login URL,
 * and the preferences hold user id 501 unless a test removes it.
 */
package com.allatra.older;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.RadioButton;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.ListFragment;

import com.allatra.FlashcardActivity;
import com.allatra.MainActivity;
import com.allatra.PhrasebookActivity;
import com.allatra.fragment.PackagePurchaseDialogFragment;
import com.allatra.newui.NewTopicActivity;
import com.allatra.PurchaseActivity;
import com.allatra.R;
import com.allatra.TopicActivity;
import com.allatra.TopicListActivity;
import com.allatra.UserMessageActivity;
import com.allatra.UserReportActivity;
import com.allatra.WIGActivity;
import com.allatra.driver.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The older native course screens, fed by the content provider from the local learning server. */
@RunWith(RobolectricTestRunner.class)
public class CourseScreensTest {
    /**
     * Made in startServer and stopped in stopServer; the failed-load test also stops it partway
     * through.
     */
    private LearningHost host;

    @Before
    public void startServer() throws Exception {
        host = new LearningHost();
        // Every test begins with user 501 stored, so screens act as that user unless a test
        // removes the key.
        LearningHost.prefs().edit().putString("userId", "501").commit();
    }

    @After
    public void stopServer() {
        host.stop();
    }

    private static <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup runs the screen through create, start and resume, so its views exist and its first
        // loads are under way on return.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static ListView list(FragmentActivity screen, int fragmentId) {
        // The list lives in a ListFragment found by the id of its container.
        return ((ListFragment) screen.getSupportFragmentManager().findFragmentById(fragmentId)).getListView();
    }

    private static String rowText(AdapterView<?> list, int position, int textId) {
        // Asks the adapter for a fresh row rather than a laid-out child, so no layout pass is
        // needed.
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(textId)).getText().toString();
    }

    private static Intent click(AdapterView<?> list, int position) {
        // Passes the position as the item id too. Returns the next started Intent, or null when
        // the click starts nothing.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        return shadowOf((Activity) list.getContext()).getNextStartedActivity();
    }

    @Test
    public void theCoursesComeFromTheServerAndAFreeLessonOpensInItsPage() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        Spinner categories = main.findViewById(R.id.language_select);
        // Two categories arrive from the server, and then the package list fills.
        assertTrue(LearningHost.idleUntil(() -> categories.getAdapter().getCount() == 2));
        ListView packages = list(main, R.id.package_list);
        assertTrue(LearningHost.idleUntil(() -> packages.getAdapter() != null && packages.getAdapter().getCount() == 2));
        assertEquals("Travel Chinese", rowText(packages, 1, R.id.name));

        Intent packageIntent = click(packages, 0);
        // The first package's Id extra is 11, the package that the later tests open directly.
        assertEquals("11", packageIntent.getStringExtra("Id"));
        TopicListActivity topicList = start(TopicListActivity.class, packageIntent);
        ListView topics = list(topicList, R.id.topic_list);
        assertTrue(LearningHost.idleUntil(() -> topics.getAdapter().getCount() == 2));
        // The purchase button shows once the topics have loaded, and the second topic leads to
        // PurchaseActivity rather than to its lessons.
        assertTrue(LearningHost.idleUntil(() -> topicList.findViewById(R.id.purchase).getVisibility() == View.VISIBLE));
        assertEquals(PurchaseActivity.class.getName(), click(topics, 1).getComponent().getClassName());

        TopicActivity topic = start(TopicActivity.class, click(topics, 0));
        assertEquals("Greetings", ((TextView) topic.findViewById(R.id.name)).getText().toString());
        ListView lessons = topic.findViewById(R.id.list);
        assertTrue(LearningHost.idleUntil(() -> lessons.getAdapter().getCount() == 2));
        Intent lesson = click(lessons, 0);
        assertEquals(WIGActivity.class.getName(), lesson.getComponent().getClassName());
        // The lesson starts WIGActivity with the lesson's page path and the id of the lesson after
        // it: 1112 follows 1111.
        assertEquals("/cloudapp/wig/index.html?lesson=1111", lesson.getStringExtra("PlayURL"));
        assertEquals("1112", lesson.getStringExtra("nextLessonId"));
    }

    @Test
    public void aPurchaseIsOrderedButStaysUnpaidAndAnOwnedPackageHasNoBuy() throws Exception {
        // Logs the learner in on the server before the purchase.
        host.get("/service/starhub/login.jsp?username=learner&password=learner");
        PurchaseActivity purchase = start(PurchaseActivity.class, new Intent().putExtra("IsActivity", true).putExtra("ItemType", 1)
                .putExtra("Name", "Travel Chinese").putExtra("Price", "6.99").putExtra("Duration", "30").putExtra("Id", "12")
                .putExtra("Photo", "/media/p12.png").putExtra("ParentId", "1"));
        ViewGroup options = purchase.findViewById(R.id.tablePaymentOptions);
        // Two payment options load; the first is picked after the info step.
        assertTrue(LearningHost.idleUntil(() -> options.getChildCount() == 2));
        purchase.findViewById(R.id.paymentInfoContinue).performClick();
        RadioButton aliPay = options.getChildAt(0).findViewById(R.id.radioPaymentMethod);
        assertEquals("AliPay", aliPay.getText().toString());
        aliPay.setChecked(true);
        purchase.findViewById(R.id.paymentMethodContinue).performClick();
        // The total comes from the Price extra, 6.99, shown with a dollar sign.
        assertEquals("$6.99", ((TextView) purchase.findViewById(R.id.total)).getText().toString());
        purchase.findViewById(R.id.summaryContinue).performClick();
        assertTrue(LearningHost.idleUntil(() -> purchase.findViewById(R.id.resultFragment).getVisibility() == View.VISIBLE));
        assertEquals("The payment did not go through.", ((TextView) purchase.findViewById(R.id.payment_result_line1)).getText().toString());
        assertEquals(View.GONE, purchase.findViewById(R.id.finish_plasma).getVisibility());
        // The server holds one order for package 12, still unpaid, and the screen ends cancelled.
        assertEquals("12", host.server.getOrders().get(0).get("packageId"));
        assertEquals(false, host.server.getOrders().get(0).get("paid"));
        assertEquals(Activity.RESULT_CANCELED, shadowOf(purchase).getResultCode());

        // Once user 501 owns package 11, its second topic opens as a lesson list and the buy
        // button is hidden.
        host.server.own("501", "11");
        TopicListActivity owned = start(TopicListActivity.class, new Intent().putExtra("Id", "11").putExtra("CategoryID", "1"));
        ListView topics = list(owned, R.id.topic_list);
        assertTrue(LearningHost.idleUntil(() -> topics.getAdapter().getCount() == 2));
        assertEquals(TopicActivity.class.getName(), click(topics, 1).getComponent().getClassName());
        assertEquals(View.GONE, owned.findViewById(R.id.purchase).getVisibility());
    }

    @Test
    public void aWordAddedFromItsFlashcardIsInTheUsersVocabularyAndCanBeRemoved() throws Exception {
        host.get("/service/starhub/login.jsp?username=learner&password=learner");
        LearningHost.prefs().edit().putString("target_language", "zh_CN").commit();
        // Opens the flashcards of topic 111 at position 0.
        ActivityController<FlashcardActivity> card = Robolectric.buildActivity(FlashcardActivity.class,
                new Intent("vocab_details").putExtra("LessonLanguage", "zh_CN").putExtra("TopicId", "111").putExtra("position", 0)).setup();
        Gallery words = card.get().findViewById(R.id.flashcard);
        assertTrue(LearningHost.idleUntil(() -> words.getAdapter() != null && words.getAdapter().getCount() == 2));
        View heart = card.get().findViewById(R.id.voc_favorite);
        assertFalse(heart.isSelected());
        // A click on the empty heart saves the word. The server is checked only after the screen
        // is destroyed.
        heart.performClick();
        card.pause().stop().destroy();
        // Polls the user's word list on the server until word 1111 appears.
        assertTrue(LearningHost.idleUntil(() -> contains(host, "/service/getAllUserVocs.jsp?UserId=501&LessonLanguage=zh_CN", "\"WordId\":\"1111\"")));

        // Opened with the action user_vocabs, the same screen shows the saved words in a grid.
        ActivityController<FlashcardActivity> mine = Robolectric.buildActivity(FlashcardActivity.class, new Intent("user_vocabs")).setup();
        GridView saved = mine.get().findViewById(R.id.vocab_selection);
        assertTrue(LearningHost.idleUntil(() -> saved.getAdapter() != null && saved.getAdapter().getCount() == 1));
        assertEquals("你好", ((TextView) saved.getAdapter().getView(0, null, saved).findViewById(R.id.hanzi)).getText().toString());

        ActivityController<FlashcardActivity> again = Robolectric.buildActivity(FlashcardActivity.class,
                new Intent("vocab_details").putExtra("LessonLanguage", "zh_CN").putExtra("TopicId", "111").putExtra("position", 0)).setup();
        Gallery same = again.get().findViewById(R.id.flashcard);
        assertTrue(LearningHost.idleUntil(() -> same.getAdapter() != null && same.getAdapter().getCount() == 2));
        // The saved word's heart shows as selected, and a second click removes the word.
        assertTrue(LearningHost.idleUntil(() -> again.get().findViewById(R.id.voc_favorite).isSelected()));
        again.get().findViewById(R.id.voc_favorite).performClick();
        again.pause().stop().destroy();
        assertTrue(LearningHost.idleUntil(() -> !contains(host, "/service/getAllUserVocs.jsp?UserId=501&LessonLanguage=zh_CN", "1111")));
    }

    private static boolean contains(LearningHost host, String request, String text) {
        try {
            // An IOException counts as "not yet", so a failed request keeps idleUntil polling
            // instead of failing the test.
            return host.get(request).contains(text);
        } catch (java.io.IOException e) {
            return false;
        }
    }

    @Test
    public void theUsersMessagesAndReportComeFromTheServer() throws Exception {
        host.get("/service/starhub/login.jsp?username=learner&password=learner");
        UserMessageActivity messages = start(UserMessageActivity.class, new Intent());
        ListView list = messages.findViewById(android.R.id.list);
        // Two messages load, and the total field shows the same count.
        assertTrue(LearningHost.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2));
        assertEquals("Welcome", rowText(list, 0, R.id.subject));
        assertEquals("2", ((TextView) messages.findViewById(R.id.total)).getText().toString());

        UserReportActivity report = start(UserReportActivity.class, new Intent());
        WebView page = (WebView) report.getSupportFragmentManager().findFragmentById(R.id.report).getView();
        String url = shadowOf(page).getLastLoadedUrl();
        // The report page URL carries user 501, a timestamp, a 32-hex-digit Auth value and SPID
        // 1001, all on the local server's port.
        assertTrue(url, url.matches("http://127.0.0.1:\\d+/service/showUserReport\\?UserId=501&Timestamp=\\d+&Auth=[0-9a-f]{32}&SPID=1001"));
    }

    @Test
    public void theStarhubLoginStoresTheServerAndTheUserOrSaysItFailed() throws Exception {
        LearningHost.prefs().edit().remove("userId").commit();
        // Starts the login screen by its class name, with no extra.
        AppDriver driver = AppDriver.declared("com.allatra.LoginStarhubActivity", null);
        // Opening the screen stores the local server's address and its name in the preferences.
        assertTrue(driver.idleUntil(() -> LearningHost.prefs().contains("location_default_user_language")));
        assertEquals(host.url, LearningHost.prefs().getString("location", null));
        assertEquals("Local", LearningHost.prefs().getString("location_name", null));

        // A wrong password shows a failure toast and stores no user id.
        driver.callPage("hostBridge", "StarhubLogin", "learner", "wrong");
        assertTrue(driver.idleUntil(() -> "Login failed. Check your user name and password.".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(LearningHost.prefs().contains("userId"));
        driver.callPage("hostBridge", "StarhubLogin", "learner", "learner");
        // The right password finishes the screen with RESULT_OK and stores user 501, but no
        // password.
        assertTrue(driver.idleUntil(() -> driver.controller.get().isFinishing()));
        assertEquals("501", LearningHost.prefs().getString("userId", null));
        assertFalse("the password is not kept", LearningHost.prefs().contains("password"));
        assertEquals(Activity.RESULT_OK, shadowOf(driver.controller.get()).getResultCode());
    }

    /**
     * Loads the categories while the server is up, then opens a package's topics after the server
     * has stopped.
     */
    @Test
    public void aFailedLoadShowsItsErrorAndKeepsTheRowsStoredBefore() throws Exception {
        MainActivity main = start(MainActivity.class, new Intent());
        Spinner categories = main.findViewById(R.id.language_select);
        assertTrue(LearningHost.idleUntil(() -> categories.getAdapter().getCount() == 2));
        // With the server gone, the next load fails.
        host.stop();
        // Clears older toasts so that only this load's error can match.
        ShadowToast.reset();
        TopicListActivity topicList = start(TopicListActivity.class, new Intent().putExtra("Id", "11").putExtra("CategoryID", "1"));
        assertTrue(LearningHost.idleUntil(() -> "An error occurred. Please try again.".equals(ShadowToast.getTextOfLatestToast())));
        // The topic list stays empty.
        assertEquals(0, list(topicList, R.id.topic_list).getAdapter().getCount());
    }

    @Test
    public void turnedToLandscapeTheHomeShowsAPackagesTopicsBesideItAndOffersItsPurchase() throws Exception {
        ActivityController<MainActivity> home = Robolectric.buildActivity(MainActivity.class, new Intent()).setup();
        // The landscape qualifier takes effect only through the configuration change that follows,
        // which rebuilds the screen.
        RuntimeEnvironment.setQualifiers("+land");
        MainActivity main = home.configurationChange().get();
        ViewGroup packages = main.findViewById(R.id.packages);
        ViewGroup topics = main.findViewById(R.id.topic_list);
        // In landscape the packages and the first package's topics show at the same time, two of
        // each.
        assertTrue(LearningHost.idleUntil(() -> packages.getChildCount() == 2 && topics.getChildCount() == 2));
        assertEquals("Everyday Chinese", ((TextView) main.findViewById(R.id.package_name)).getText().toString());
        assertTrue(LearningHost.idleUntil(() -> main.findViewById(R.id.purchase).getVisibility() == View.VISIBLE));
        topics.getChildAt(0).performClick();
        assertEquals("Everyday Chinese", shadowOf(main).getNextStartedActivity().getStringExtra("PackageName"));
        main.findViewById(R.id.purchase).performClick();
        // Runs the main looper so the dialog fragment is committed before the lookup.
        org.robolectric.shadows.ShadowLooper.idleMainLooper();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("dialog") instanceof PackagePurchaseDialogFragment);
    }

    @Test
    public void theLaterScreensReadTheServersJsonOpenAFreeLessonAndAskForALoginToBuy() throws Exception {
        LearningHost.prefs().edit().remove("userId").commit();
        // The newer home screen, started with no user stored.
        AppDriver home = AppDriver.declared("com.allatra.newui.NewMainActivity", null);
        ViewGroup topics = home.controller.get().findViewById(R.id.topic_list);
        assertTrue(home.idleUntil(() -> topics.getChildCount() == 2));
        assertEquals("Everyday Chinese", ((TextView) home.controller.get().findViewById(R.id.package_name)).getText().toString());
        home.controller.get().findViewById(R.id.category_select).performClick();
        home.idle();
        // Made again with its screen, the category dialog has lost its callback and closes.
        home.controller.recreate();
        home.idle();
        assertEquals(null, ((FragmentActivity) home.controller.get()).getSupportFragmentManager().findFragmentByTag("dialog"));
        // Views are looked up again because recreate replaced the screen.
        ViewGroup shownTopics = home.controller.get().findViewById(R.id.topic_list);
        assertTrue(home.idleUntil(() -> shownTopics.getChildCount() == 2));
        shownTopics.getChildAt(1).performClick();
        // A locked topic shows a login prompt instead of a purchase.
        assertEquals("Log in to buy a package.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        shownTopics.getChildAt(0).performClick();
        Intent topicIntent = shadowOf(home.controller.get()).getNextStartedActivity();
        assertEquals(NewTopicActivity.class.getName(), topicIntent.getComponent().getClassName());

        NewTopicActivity topic = start(NewTopicActivity.class, topicIntent);
        ListView lessons = topic.findViewById(R.id.list);
        assertTrue(LearningHost.idleUntil(() -> lessons.getAdapter() != null && lessons.getAdapter().getCount() == 2));
        lessons.performItemClick(lessons.getAdapter().getView(0, null, lessons), 0, 0);
        // The lesson is started for result, so its Intent is read from the started-for-result
        // record.
        Intent lesson = shadowOf(topic).getNextStartedActivityForResult().intent;
        assertEquals(WIGActivity.class.getName(), lesson.getComponent().getClassName());
    }

    /**
     * Calls Sync.updateLessonProgress directly on the stored preferences, with no screen involved.
     */
    @Test
    public void anIncomingOrderingWithoutLessonsIsStored() throws Exception {
        android.content.SharedPreferences prefs = LearningHost.prefs();
        // Stored progress for package p7 of user 501, with an order and one lesson entry.
        prefs.edit().putString("501syncPackagep7", "{\"orderByTopic\":\"1\",\"lessons\":{\"l1\":\"50\"}}").commit();
        android.content.SharedPreferences.Editor editor = prefs.edit();
        // The incoming object changes only orderByTopic. The method reports true and writes
        // through the editor passed to it, which the test commits before reading the value back.
        assertTrue(new com.allatra.helper.Sync(RuntimeEnvironment.getApplication()).updateLessonProgress("501",
                new org.json.JSONObject("{\"p7\":{\"orderByTopic\":\"2\"}}"), prefs, editor));
        editor.commit();
        // The lessons map survives the merge because the incoming data has none.
        assertEquals("{\"orderByTopic\":\"2\",\"lessons\":{\"l1\":\"50\"}}", prefs.getString("501syncPackagep7", null));
    }

    @Test
    public void afterTenLessonsAnAnonymousLearnerIsAskedToLogIn() throws Exception {
        // An anonymous learner who has already opened 11 lessons.
        LearningHost.prefs().edit().remove("userId").putInt("openedLessonCount", 11).commit();
        TopicActivity topic = start(TopicActivity.class, new Intent().putExtra("Id", "111").putExtra("Name", "Greetings"));
        ListView lessons = topic.findViewById(R.id.list);
        assertTrue(LearningHost.idleUntil(() -> lessons.getAdapter().getCount() == 2));
        // The click starts nothing and shows a login prompt instead.
        assertEquals(null, click(lessons, 0));
        assertEquals("Log in to open more lessons.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

        LearningHost.prefs().edit().putInt("openedLessonCount", 3).commit();
        assertEquals(WIGActivity.class.getName(), click(lessons, 0).getComponent().getClassName());
        // With a count of 3 the lesson opens and the count goes up by one, to 4.
        assertEquals(4, LearningHost.prefs().getInt("openedLessonCount", 0));
    }

    @Test
    public void aPhrasebookTogglesItsWordsAndKeepsEachDefinitionInItsRow() throws Exception {
        String phrases = "[{\"Chinese\":\"你好\",\"English\":\"hello\",\"Definition\":\"a greeting\",\"ChineseExample\":\"你好吗\","
                + "\"EnglishExample\":\"how are you\",\"Audio\":\"/media/w1111.wav\",\"ExampleAudio\":\"/media/e1111.wav\"}]";
        // The phrasebook extra asks for word, definition and sentence rows.
        PhrasebookActivity book = start(PhrasebookActivity.class, new Intent().putExtra("phraselist", phrases).putExtra("language", "zh_CN")
                .putExtra("lessonName", "Greetings").putExtra("location", host.url).putExtra("phrasebook", "word+definition+sentence"));
        ViewGroup table = book.findViewById(R.id.table);
        // One phrase yields three rows; row 1 holds the word and row 2 its definition.
        assertEquals(3, table.getChildCount());
        assertEquals("你好", ((TextView) table.getChildAt(1).findViewById(R.id.text)).getText().toString());
        assertEquals("a greeting", ((TextView) table.getChildAt(2).findViewById(R.id.text)).getText().toString());
        // Switching to English changes only the word row.
        book.findViewById(R.id.english).performClick();
        assertEquals("hello", ((TextView) table.getChildAt(1).findViewById(R.id.text)).getText().toString());
        assertEquals("a greeting", ((TextView) table.getChildAt(2).findViewById(R.id.text)).getText().toString());
    }

    @Test
    public void aCordovaPageLoadsFromItsExtraAndClosesItsScreen() throws Exception {
        // The URL in the JSON extra is the page that the web view loads.
        AppDriver page = AppDriver.declared("com.allatra.CordovaWithLayoutActivity", "{\"URL\":\"" + host.url + "/service/showUserReport?UserId=501\"}");
        WebView view = page.controller.get().findViewById(R.id.cordovaWebView);
        assertEquals(host.url + "/service/showUserReport?UserId=501", shadowOf(view).getLastLoadedUrl());
        ((com.allatra.CordovaWithLayoutActivity.JavaScriptInterface) shadowOf(view).getJavascriptInterface("allatraBridge")).closeActivity();
        // Calling closeActivity on the interface registered as allatraBridge finishes the screen.
        assertTrue(page.controller.get().isFinishing());
    }

    @Test
    public void theActionBarOpensTheSettingsTheReportAndTheSavedWords() throws Exception {
        TopicActivity topic = start(TopicActivity.class, new Intent().putExtra("Id", "111").putExtra("Name", "Greetings"));
        // Each action-bar button starts its own screen; the saved words open as FlashcardActivity
        // with the action user_vocabs.
        topic.findViewById(R.id.setting).performClick();
        assertEquals(com.allatra.SettingsActivity.class.getName(), shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
        topic.findViewById(R.id.report).performClick();
        assertEquals(UserReportActivity.class.getName(), shadowOf(topic).getNextStartedActivity().getComponent().getClassName());
        topic.findViewById(R.id.favourite).performClick();
        Intent saved = shadowOf(topic).getNextStartedActivity();
        assertEquals(FlashcardActivity.class.getName(), saved.getComponent().getClassName());
        assertEquals("user_vocabs", saved.getAction());
    }
}
