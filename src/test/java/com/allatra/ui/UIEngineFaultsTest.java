package com.allatra.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.allatra.driver.AppDriver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The command queue after a failed command, and the commands and views that answer or show once. */
@RunWith(RobolectricTestRunner.class)
public class UIEngineFaultsTest {
    private AppDriver driver;

    @Before
    public void start() {
        driver = AppDriver.page("lesson.html");
        driver.skipScripts();
    }

    @After
    public void stop() {
        driver.close();
    }

    private String execute(String commands) throws Exception {
        return driver.callPageForAnswer("UIBridge", "executeCommands", "{\"commands\":" + commands + "}");
    }

    @Test
    public void afterAFailedListCommandTheNextBatchRunsAndCreateDrawerAnswers() throws Exception {
        execute("[{\"type\":\"showScreen\",\"screenId\":\"main\",\"transition\":\"none\",\"screenData\":[]}]");
        assertTrue(execute("[{\"type\":\"addToList\",\"id\":\"nowhere\",\"toEnd\":[]}]").contains("code"));
        assertEquals("NativeBridge.resultForCallback(cb3,[])", execute("[{\"type\":\"add\",\"parentId\":\"\","
                + "\"data\":{\"type\":\"text\",\"id\":\"after\",\"source\":{\"text\":\"Next\"}}}]"));
        assertTrue(driver.viewTree().contains("\"Next\""));
        assertEquals("NativeBridge.resultForCallback(cb4,[])", execute("[{\"type\":\"createDrawer\",\"id\":\"menu\",\"gravity\":\"left\",\"layoutData\":[]}]"));
        // A screen whose file can't be loaded still completes its command.
        assertEquals("NativeBridge.resultForCallback(cb5,[])", execute("[{\"type\":\"showScreen\",\"screenId\":\"lost\",\"transition\":\"none\",\"screenFile\":\"missing.json\"}]"));
    }

    @Test
    public void monthViewsAndTextFieldsShowAndTheCurrentTextIsAnsweredOnce() throws Exception {
        execute("[{\"type\":\"showScreen\",\"screenId\":\"form\",\"transition\":\"none\",\"screenData\":["
                + "{\"type\":\"editText\",\"id\":\"name\",\"source\":{\"text\":\"Ann\"}},{\"type\":\"monthView\",\"id\":\"month\"},"
                + "{\"type\":\"textField\",\"id\":\"mail\",\"source\":{\"text\":\"a@b.c\"}},"
                + "{\"type\":\"editText\",\"id\":\"pin\",\"params\":{\"inputType\":\"number password\"},\"source\":{\"text\":\"1234\"}}]}]");
        assertTrue(driver.viewTree(), driver.viewTree().contains("MonthView") && driver.viewTree().contains("TextField"));
        assertEquals("a PIN keeps the number pad", InputType.TYPE_CLASS_NUMBER, pin(driver.activity().getWindow().getDecorView()).getInputType());
        assertEquals("NativeBridge.resultForCallback(cb2,[{\"text\":\"Ann\"}])", execute("[{\"type\":\"getCurrentText\",\"editTextId\":\"name\"}]"));
        assertNull(driver.nextScript());
    }

    /** The field that shows "1234". */
    private static EditText pin(View view) {
        if (view instanceof EditText && ((EditText) view).getText().toString().equals("1234")) return (EditText) view;
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            EditText found = pin(((ViewGroup) view).getChildAt(i));
            if (found != null) return found;
        }
        return null;
    }
}
