/*
 * Checks UIBridge work that reaches back into the page script: click and wheel events, dialogs,
 * text resources, keyboard focus and screenshots. Each test opens lesson.html and takes the first
 * script. show opens a screen "main" with the given views, and view looks views up by id in that
 * screen's registry. Answers caused by user actions, not by a call, are read with nextScript after
 * the action.
 */
package com.allatra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.allatra.driver.AppDriver;
import com.allatra.ui.screenmanager.ScreenManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Reactions, dialogs and resources of the UI engine, driven by a page's script. */
@RunWith(RobolectricTestRunner.class)
public class UIScriptJobsTest {
    private AppDriver driver;

    @Before
    public void start() {
        driver = AppDriver.page("lesson.html");
        driver.nextScript();
    }

    @After
    public void stop() {
        driver.close();
    }

    private String call(String method, String json) throws Exception {
        return driver.callPageForAnswer("UIBridge", method, json);
    }

    private View view(String id) {
        return ((ScreenManager) driver.activity()).getScreen(null).getRegistry().get(id);
    }

    private void show(String views) throws Exception {
        // show fails the test at once if opening the screen gets no answer.
        assertNotNull(call("executeCommands", "{\"commands\":[{\"type\":\"showScreen\",\"screenId\":\"main\",\"transition\":\"none\",\"screenData\":" + views + "}]}"));
    }

    @Test
    public void viewEventsReachTheScriptAndRunCommands() throws Exception {
        // Three event styles: the button names a script callback, the view runs commands natively
        // on click, and the wheel sends its selection to the script under "onAge".
        show("[{\"type\":\"button\",\"id\":\"ok\",\"onClick\":\"onOk\"},"
                + "{\"type\":\"view\",\"id\":\"more\",\"w\":\"50px\",\"h\":\"50px\",\"events\":{\"onClick\":[{\"type\":\"executeCommand\","
                + "\"commands\":[{\"type\":\"add\",\"parentId\":\"\",\"data\":{\"type\":\"text\",\"id\":\"added\",\"source\":{\"text\":\"More\"}}}]}]}},"
                + "{\"type\":\"wheel\",\"id\":\"age\",\"h\":\"100px\",\"values\":[\"10\",\"20\",\"30\"],\"itemCount\":5,"
                + "\"events\":{\"onSelected\":[{\"type\":\"selectionToJS\",\"resultCallback\":\"onAge\"}]}}]");
        view("ok").performClick();
        // The click answers the named callback, onOk.
        assertTrue(driver.nextScript().contains("NativeBridge.resultForCallback(onOk,"));

        driver.idle(600); // taps closer together than the click bounce count once
        view("more").performClick();
        // The view's executeCommand event adds a text without going through the script.
        assertTrue(driver.idleUntil(() -> driver.viewTree().contains("\"More\"")));

        View wheel = view("age");
        long now = SystemClock.uptimeMillis();
        // All three events share one timestamp. The upward drag of 40 px is expected to select the
        // third value, "30", at index 2.
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 60, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 20, 0));
        wheel.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 20, 0));
        // The answer carries both the selected value and its index, as strings.
        String selected = driver.nextScript();
        assertTrue(selected, selected.contains("onAge") && selected.contains("\"selection\":\"30\"")
                && selected.contains("\"selection_id\":\"2\""));
    }

    @Test
    public void dialogsAnswerWithTheChosenButton() throws Exception {
        // The test expects button2 in the dialog's neutral slot, so clicking that slot answers
        // onYes.
        driver.callPage("UIBridge", "displayConfirmationBox", "{\"title\":\"Quit?\",\"button1_name\":\"No\",\"button1_callback\":\"onNo\","
                + "\"button2_name\":\"Yes\",\"button2_callback\":\"onYes\"}");
        // Idling lets the dialog show before it is fetched.
        driver.idle();
        AlertDialog confirmation = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        confirmation.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("NativeBridge.resultForCallback(onYes,[])", driver.nextScript().trim());

        driver.callPage("UIBridge", "displayMessageBox", "{\"resultCallback\":\"onRead\",\"title\":\"Note\",\"message\":\"Saved\"}");
        driver.idle();
        AlertDialog message = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Saved", org.robolectric.Shadows.shadowOf(message).getMessage().toString());
        // Clicking the message box's neutral button answers onRead.
        message.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        assertEquals("NativeBridge.resultForCallback(onRead,[])", driver.nextScript().trim());

        // A spinner that cannot be cancelled must show as the latest dialog.
        assertNotNull(call("displaySpinner", "{\"title\":\"Wait\",\"message\":\"Loading\",\"isCancellable\":false}"));
        assertTrue(ShadowAlertDialog.getLatestDialog().isShowing());
        assertNotNull(call("hideSpinner", "{}"));
        // hideSpinner must dismiss that same dialog.
        assertTrue(!ShadowAlertDialog.getLatestDialog().isShowing());
    }

    @Test
    public void keepsTextResourcesAndTakesScreenshots() throws Exception {
        show("[{\"type\":\"editText\",\"id\":\"name\"}]");
        // Raw resources added under the screen id "main" are read back under the same id.
        assertNotNull(call("addTextResources", "{\"screenId\":\"main\",\"rawResources\":{\"hello\":\"Hallo\"}}"));
        assertTrue(call("getTextResources", "{\"screenId\":\"main\"}").contains("\"hello\":\"Hallo\""));
        // Default resources for a locale are accepted with only an answer checked.
        assertNotNull(call("setupDefaultResources", "{\"locale\":\"de\",\"localeData\":{\"bye\":\"Tschüss\"}}"));

        assertNotNull(call("showKeyboard", "{\"editTextId\":\"name\"}"));
        // Focus may land on the field itself or on a view inside it, so either counts.
        assertTrue(view("name").hasFocus() || view("name").findFocus() != null);
        assertNotNull(call("hideKeyboard", "{}"));

        String screenshot = call("makeScreenshot", "{}");
        // The answer to a cbN call is expected to carry the image data as a string starting with
        // the prefix checked here.
        assertTrue(screenshot, screenshot.startsWith("NativeBridge.resultForCallback(cb") && screenshot.contains("\"iVBOR"));
    }
}
