/*
 * Runs the UI engine on lesson.html and checks how it behaves at the edges. The command queue must
 * keep going after a failed or unloadable command, getCurrentText must answer once, and declared
 * font sizes and slider steps must survive layout. A canvas modify must re-map colours, and a
 * Repeat must spread its interpolator over its runs. Some tests read private fields through
 * ReflectionHelpers, and some build a view or an action directly without the bridge. start skips
 * the page's pending scripts before each test.
 */
package com.allatra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.Paint;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;

import com.allatra.driver.AppDriver;
import com.allatra.ui.actions.Nop;
import com.allatra.ui.actions.Repeat;
import com.allatra.ui.actions.interpolators.InterpolatorData;
import com.allatra.ui.animation.AnimationTarget;
import com.allatra.ui.animation.BaseAnimation;
import com.allatra.ui.screenmanager.ScreenManager;
import com.allatra.ui.views.text.PercentEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;

/** The command queue after a failed command, the commands and views that answer or show once, and the actions' timing. */
@RunWith(RobolectricTestRunner.class)
public class UIEngineFaultsTest {
    private AppDriver driver;

    @Before
    public void start() {
        driver = AppDriver.page("lesson.html");
        // All pending page scripts are skipped, not just the first, so later nextScript calls see
        // only what a test causes.
        driver.skipScripts();
    }

    @After
    public void stop() {
        driver.close();
    }

    private String execute(String commands) throws Exception {
        // Wraps the command array under "commands" as executeCommands expects.
        return driver.callPageForAnswer("UIBridge", "executeCommands", "{\"commands\":" + commands + "}");
    }

    @Test
    public void afterAFailedListCommandTheNextBatchRunsAndCreateDrawerAnswers() throws Exception {
        execute("[{\"type\":\"showScreen\",\"screenId\":\"main\",\"transition\":\"none\",\"screenData\":[]}]");
        // addToList on an id that does not exist is answered with an error carrying a code instead
        // of an empty result.
        assertTrue(execute("[{\"type\":\"addToList\",\"id\":\"nowhere\",\"toEnd\":[]}]").contains("code"));
        // Being the third call, it answers cb3. This shows the batch after the failure still runs
        // and completes.
        assertEquals("NativeBridge.resultForCallback(cb3,[])", execute("[{\"type\":\"add\",\"parentId\":\"\","
                + "\"data\":{\"type\":\"text\",\"id\":\"after\",\"source\":{\"text\":\"Next\"}}}]"));
        assertTrue(driver.viewTree().contains("\"Next\""));
        // createDrawer with empty layoutData must still answer its callback.
        assertEquals("NativeBridge.resultForCallback(cb4,[])", execute("[{\"type\":\"createDrawer\",\"id\":\"menu\",\"gravity\":\"left\",\"layoutData\":[]}]"));
        // A screen whose file can't be loaded still completes its command.
        assertEquals("NativeBridge.resultForCallback(cb5,[])", execute("[{\"type\":\"showScreen\",\"screenId\":\"lost\",\"transition\":\"none\",\"screenFile\":\"missing.json\"}]"));
    }

    @Test
    public void monthViewsAndTextFieldsShowAndTheCurrentTextIsAnsweredOnce() throws Exception {
        // Four fields on one screen. The last declares the input type "number password" and is
        // found again later by its text, "1234".
        execute("[{\"type\":\"showScreen\",\"screenId\":\"form\",\"transition\":\"none\",\"screenData\":["
                + "{\"type\":\"editText\",\"id\":\"name\",\"source\":{\"text\":\"Ann\"}},{\"type\":\"monthView\",\"id\":\"month\"},"
                + "{\"type\":\"textField\",\"id\":\"mail\",\"source\":{\"text\":\"a@b.c\"}},"
                + "{\"type\":\"editText\",\"id\":\"pin\",\"params\":{\"inputType\":\"number password\"},\"source\":{\"text\":\"1234\"}}]}]");
        // Both custom view types must appear in the view tree.
        assertTrue(driver.viewTree(), driver.viewTree().contains("MonthView") && driver.viewTree().contains("TextField"));
        // The assertion expects exactly TYPE_CLASS_NUMBER, with no variation bits, for "number
        // password".
        assertEquals("a PIN keeps the number pad", InputType.TYPE_CLASS_NUMBER, pin(driver.activity().getWindow().getDecorView()).getInputType());
        // The answer carries the current text of "name" as an object.
        assertEquals("NativeBridge.resultForCallback(cb2,[{\"text\":\"Ann\"}])", execute("[{\"type\":\"getCurrentText\",\"editTextId\":\"name\"}]"));
        // A null here shows no second answer was queued for the same command.
        assertNull(driver.nextScript());
    }

    @Test
    public void aFieldsDeclaredFontSizeStaysAfterItIsSized() {
        // Built directly with a declared fontSize of 20, to check that sizing does not rescale it.
        PercentEditText field = new PercentEditText(driver.activity(), Robolectric.buildAttributeSet().addAttribute(R.attr.fontSize, "20").build());
        // Giving the field a size and laying it out must leave the declared 20 in place.
        field.setLayoutParams(new ViewGroup.LayoutParams(200, 80));
        field.layout(0, 0, 200, 80);
        assertEquals(20f, field.getTextSize(), 0.01f);
    }

    @Test
    public void aSliderSnapsToTheStepsGivenWithItsValue() throws Exception {
        // The slider is given 0.6 with 5 steps and isDiscrete set, and the test expects its stored
        // progress to read 0.5.
        execute("[{\"type\":\"showScreen\",\"screenId\":\"form\",\"transition\":\"none\",\"screenData\":["
                + "{\"type\":\"slider\",\"id\":\"level\",\"w\":\"200px\",\"h\":\"40px\",\"value\":0.6,\"steps\":5,\"isDiscrete\":true}]}]");
        // Idling lets the screen build before the registry is read.
        driver.idle();
        // getScreen(null) is used to reach the screen's registry of views by id.
        View slider = ((ScreenManager) driver.activity()).getScreen(null).getRegistry().get("level");
        // progress is a private field, so it is read by reflection.
        assertEquals(0.5f, (float) ReflectionHelpers.getField(slider, "progress"), 0.001f);
    }

    @Test
    public void aCanvasTakesANewColorReplacementFromItsCommandsColors() throws Exception {
        // The line is drawn in red, and replaceColors first maps red to blue.
        execute("[{\"type\":\"showScreen\",\"screenId\":\"chart\",\"transition\":\"none\",\"screenData\":[{\"type\":\"canvas\",\"id\":\"lines\","
                + "\"w\":\"100px\",\"h\":\"100px\",\"replaceColors\":{\"#FF0000\":\"#0000FF\"},"
                + "\"commands\":[[\"drawLine\",\"0px\",\"0px\",\"10px\",\"10px\",\"2px\",\"#FF0000\"]]}]}]");
        // The modify sends a new mapping from red to green. The expected green shows it is applied
        // to the command's own red, not to the earlier blue.
        execute("[{\"type\":\"modify\",\"id\":\"lines\",\"data\":{\"type\":\"canvas\",\"replaceColors\":{\"#FF0000\":\"#00FF00\"}}}]");
        driver.idle();
        View canvas = ((ScreenManager) driver.activity()).getScreen(null).getRegistry().get("lines");
        // Takes the paint of the first drawing command.
        Object line = ((List<?>) ReflectionHelpers.getField(canvas, "commands")).get(0);
        assertEquals(Color.GREEN, ((Paint) ReflectionHelpers.getField(line, "paint")).getColor());
    }

    @Test
    public void aRepeatSpreadsItsCurveOverItsRuns() {
        // Two runs of a 100 ms Nop under an Accelerate curve; the curve is spread over both runs
        // rather than repeated in each.
        Repeat repeat = new Repeat();
        repeat.times = 2;
        repeat.action = new Nop();
        repeat.action.setDuration(100);
        repeat.interpolator = new InterpolatorData("Accelerate");
        List<Long> durations = new ArrayList<>();
        // The stub target records each run's duration and ends the animation at once, so Repeat
        // starts its next run without real time passing.
        repeat.perform(new AnimationTarget<View>(null, null) {
            @Override
            public void playAnimation(Animation animation) {
                durations.add(animation.getDuration());
                ((BaseAnimation) animation).onAnimationEnd(animation);
            }
        }, () -> { });
        // The accelerating curve is expected to give the first run more time than the second.
        assertTrue(durations.toString(), durations.get(0) > durations.get(1));
    }

    /** The field that shows "1234". */
    private static EditText pin(View view) {
        // Depth-first search that returns the first EditText showing "1234".
        if (view instanceof EditText && ((EditText) view).getText().toString().equals("1234")) return (EditText) view;
        // The loop condition checks for a ViewGroup on every pass, so a leaf view ends the loop at
        // once.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = pin(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        // null when no view in this subtree matches.
        return null;
    }
}
