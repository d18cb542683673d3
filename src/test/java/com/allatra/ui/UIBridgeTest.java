/*
 * Drives the UI engine through UIBridge as a page script would, on lesson.html in a Robolectric
 * activity. Each test checks the answer scripts and also the view tree, window or screens that
 * result. Answers are NativeBridge.resultForCallback scripts whose cbN names follow the order of
 * calls within a test, as the asserts show: the first call answers cb1 and the second cb2. One
 * test skips the driver and feeds command JSON straight to UIParser to check how commands are
 * typed.
 */
package com.allatra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;

import com.allatra.driver.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The UI engine driven by a page's script, which is answered through NativeBridge scripts. */
@RunWith(RobolectricTestRunner.class)
public class UIBridgeTest {
    /**
     * A new driver is opened in start and closed in stop, so no screen or status bar carries over
     * between tests.
     */
    private AppDriver driver;

    @Before
    public void start() {
        driver = AppDriver.page("lesson.html");
        // Takes the page's first script off before any test call, so the next script read is a
        // test's answer.
        driver.nextScript();
    }

    @After
    public void stop() {
        driver.close();
    }

    /** Calls UIBridge as the page does and returns the answer script, or null. */
    private String call(String method, String json) throws Exception {
        return driver.callPageForAnswer("UIBridge", method, json);
    }

    private String execute(String commands) throws Exception {
        // executeCommands expects the command array wrapped in an object under "commands".
        return call("executeCommands", "{\"commands\":" + commands + "}");
    }

    @Test
    public void executesCommandsOnTheTopScreen() throws Exception {
        // With transition "none" and commands that succeed, the batch is answered with an empty
        // result list.
        assertEquals("NativeBridge.resultForCallback(cb1,[])", execute("[{\"type\":\"showScreen\",\"screenId\":\"main\",\"transition\":\"none\","
                + "\"screenData\":[{\"type\":\"text\",\"id\":\"title\",\"source\":{\"text\":\"Hello\"}}]}]"));
        // The test does not read the tree at once; it idles until the shown text appears.
        assertTrue(driver.idleUntil(() -> driver.viewTree().contains("\"Hello\"")));

        // Both commands run in one batch. The add uses an empty parentId, which the test expects
        // to land on the top screen, and the modify replaces the text of "title".
        execute("[{\"type\":\"add\",\"parentId\":\"\",\"data\":{\"type\":\"text\",\"id\":\"second\",\"source\":{\"text\":\"World\"}}},"
                + "{\"type\":\"modify\",\"id\":\"title\",\"data\":{\"type\":\"text\",\"source\":{\"text\":\"Hi\"}}}]");
        // Passing the tree as the message prints it if the assertion fails.
        assertTrue(driver.viewTree(), driver.viewTree().contains("\"World\""));
        assertTrue(driver.viewTree().contains("\"Hi\""));

        // remove is given only the id, and the test expects that view's text to be gone from the
        // tree.
        execute("[{\"type\":\"remove\",\"id\":\"second\"}]");
        assertFalse(driver.viewTree().contains("\"World\""));
    }

    @Test
    public void aTurnLaysTheOpenScreenOutAgainAndIsAnsweredAsLandscape() throws Exception {
        // An empty screenData still creates the screen, which is enough for the turn check.
        execute("[{\"type\":\"showScreen\",\"screenId\":\"main\",\"transition\":\"none\",\"screenData\":[]}]");
        assertTrue(driver.idleUntil(() -> driver.activity().getScreen("main") != null));
        // After the turn, the screen's fragment view is expected to be as wide as the actual
        // screen in its new orientation.
        driver.rotate();
        assertEquals(com.allatra.ui.utils.UIUtils.getActualScreenSize(driver.activity()).x,
                ((androidx.fragment.app.Fragment) driver.activity().getScreen("main")).getView().getLayoutParams().width);
        // This is the second call of the test, so it answers cb2, and the turned display reads as
        // landscape.
        assertEquals("NativeBridge.resultForCallback(cb2,[true])", call("isLandscape", "{}"));
    }

    @Test
    public void closingTheTopScreenRestoresTheStatusBarOfTheScreenBeneath() throws Exception {
        // Both screens open in one batch with their own status-bar colours, and "second" ends on
        // top, so blue shows.
        execute("[{\"type\":\"showScreen\",\"screenId\":\"first\",\"transition\":\"none\",\"statusBar\":{\"color\":\"#FF0000\"},\"screenData\":[]},"
                + "{\"type\":\"showScreen\",\"screenId\":\"second\",\"transition\":\"none\",\"statusBar\":{\"color\":\"#0000FF\"},\"screenData\":[]}]");
        assertTrue(driver.idleUntil(() -> driver.activity().getWindow().getStatusBarColor() == Color.BLUE));
        // Closing the top screen should bring back the red of "first" beneath it.
        execute("[{\"type\":\"closeScreen\",\"screenId\":\"second\",\"transition\":\"none\"}]");
        assertEquals(Color.RED, driver.activity().getWindow().getStatusBarColor());
    }

    @Test
    public void textCommandsCompleteSoTheQueueGoesOn() throws Exception {
        execute("[{\"type\":\"showScreen\",\"screenId\":\"form\",\"transition\":\"none\","
                + "\"screenData\":[{\"type\":\"editText\",\"id\":\"name\",\"source\":{\"text\":\"Ann\"}}]}]");
        // The answer to this second call only arrives if clearText completes, so the add after it
        // must run too.
        assertEquals("NativeBridge.resultForCallback(cb2,[])", execute("[{\"type\":\"clearText\",\"target\":\"name\"},"
                + "{\"type\":\"add\",\"parentId\":\"\",\"data\":{\"type\":\"text\",\"id\":\"done\",\"source\":{\"text\":\"Cleared\"}}}]"));
        assertTrue(driver.viewTree(), driver.viewTree().contains("\"Cleared\""));
    }

    @Test
    public void parsesEachCommandByItsTypeAndKeepsTheType() {
        // Twenty-nine labels in the order the parser is expected to keep; index 27,
        // getCurrentText, maps to GetTextCommand.
        String[] labels = {"add", "modify", "remove", "showSnackBar", "showScreen", "pickDate", "pickTime", "closeScreen",
                "openDrawer", "closeDrawer", "createDrawer", "lockDrawer", "unlockDrawer", "clearChildren", "showLoader",
                "hideLoader", "addActions", "stopActions", "clearText", "enableBack", "disableBack", "showKeyboard",
                "hideKeyboard", "addToList", "modifyInList", "removeFromList", "setupBack", "getCurrentText", "clearActionsInList"};
        StringBuilder json = new StringBuilder("[");
        // A comma is written only once something follows "[": the builder's length is 1 before the
        // first object and greater afterwards.
        for (String label : labels) json.append(json.length() > 1 ? "," : "").append("{\"type\":\"").append(label).append("\"}");
        java.util.List<com.allatra.ui.commands.DirectCommand> commands =
                com.allatra.ui.utils.UIParser.INSTANCE.parseModificationJson(json.append("]").toString());
        // Each bare object must yield exactly one command, in input order, and each command's
        // getType gives back its label.
        assertEquals(labels.length, commands.size());
        assertEquals("AddCommand", commands.get(0).getClass().getSimpleName());
        assertEquals("GetTextCommand", commands.get(27).getClass().getSimpleName());
        for (int i = 0; i < labels.length; i++) assertEquals(labels[i], commands.get(i).getType());

        // A progressBar whose nested mover is of type "audio" parses into an AudioMover that
        // carries the player ID.
        com.allatra.ui.views.progress.ProgressData bar = (com.allatra.ui.views.progress.ProgressData) com.allatra.ui.utils.UIParser.INSTANCE
                .parseViewDataJson("[{\"type\":\"progressBar\",\"mover\":{\"type\":\"audio\",\"playerID\":1}}]").get(0);
        assertEquals(1, (int) ((com.allatra.ui.views.progress.movers.AudioMover) bar.mover).playerID);
    }

    @Test
    public void answersScreenQuestionsAndSetsTheStatusBar() throws Exception {
        // The test display is expected at 160 dpi and in portrait, so isLandscape answers false.
        assertTrue(call("getScreenConfig", "{}").contains("\"dpi\":160"));
        assertEquals("NativeBridge.resultForCallback(cb2,[false])", call("isLandscape", "{}"));
        // generateViewId is read through callPage, which gives the bare value rather than an
        // answer script.
        assertTrue(Integer.parseInt(driver.callPage("UIBridge", "generateViewId", null)) > 0);
        // The colour from setupStatusBar is expected on the window straight away, with no idling.
        call("setupStatusBar", "{\"color\":\"#00FF00\",\"isLight\":false}");
        assertEquals(Color.GREEN, driver.activity().getWindow().getStatusBarColor());
    }
}
