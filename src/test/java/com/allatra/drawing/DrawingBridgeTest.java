/*
 * Each test starts a lesson page through AppDriver and calls the DrawingBridge interface as page
 * script would. A drawing is created with createDrawingAPI, whose returned text is its id, and
 * later drawView, runAction, destroy and removeView calls are aimed at it. Results are checked in
 * the activity's drawing map or in the scripts the page's WebView evaluates. Checks on views come
 * after driver.idle(), which lets the main looper run posted work first; skipScripts drops the
 * scripts from the page's start, so nextScript reads only the answers.
 */
package com.allatra.drawing;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.allatra.drawing.platformapi.drawingapi.BaseView;
import com.allatra.drawing.platformapi.drawingapi.DrawingAPI;
import com.allatra.drawing.platformapi.action.EaseIn;
import com.allatra.drawing.platformapi.action.EaseOut;
import com.allatra.drawing.platformapi.action.FadeIn;
import com.allatra.driver.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** The drawing overlay driven by a page: its views with their events, layouts, images and actions, calling the page back. */
@RunWith(RobolectricTestRunner.class)
public class DrawingBridgeTest {

    @Test
    public void aCallFuncWithNoTargetAnswersThePageOnTheDirectorsTick() throws Exception {
        AppDriver driver = AppDriver.page("lesson.html");
        driver.skipScripts();
        // The activity's hash code in hex goes into every call's JSON, and the image test expects
        // the same text back in its answer.
        String hash = Integer.toHexString(driver.activity().hashCode());
        driver.callPage("DrawingBridge", "createDrawingAPI", "{\"hash\":\"" + hash + "\",\"x\":0,\"y\":0,\"width\":100,\"height\":100}");
        // The apiId of -1 names no drawing and targetId 0 is given, so the CallFunc has no view to
        // act on; the page must still get its callback answered.
        driver.callPage("DrawingBridge", "runAction", 0, "{\"hash\":\"" + hash + "\",\"apiId\":-1,\"targetId\":0,"
                + "\"action\":{\"type\":\"CallFunc\",\"callback\":\"done\",\"id\":5}}");
        // The answer's array holds an object that echoes the callback name; trim drops any
        // surrounding whitespace from the evaluated script.
        assertEquals("NativeBridge.resultForCallback(\"done\",[{\"callback\":\"done\"}])", driver.nextScript().trim());
        driver.close();
    }

    @Test
    public void aReversedEaseKeepsItsCurve() {
        // Reversing an eased action must give the same kind of ease back, not a plain action.
        assertTrue(EaseIn.create(FadeIn.create(1), 2).reverse() instanceof EaseIn);
        assertTrue(EaseOut.create(FadeIn.create(1), 2).reverse() instanceof EaseOut);
    }

    @Test
    public void aLinearLayoutPlacesEachSubviewAfterThoseBeforeIt() throws Exception {
        AppDriver driver = AppDriver.page("lesson.html");
        String hash = Integer.toHexString(driver.activity().hashCode());
        int api = Integer.parseInt(driver.callPage("DrawingBridge", "createDrawingAPI", "{\"hash\":\"" + hash + "\",\"x\":0,\"y\":0,\"width\":100,\"height\":100}"));
        // Subviews leave out x, so the linear layout chooses it; id and width are filled in by
        // String.format.
        String subview = "{\"type\":\"view\",\"id\":%d,\"y\":0,\"width\":%d,\"height\":100}";
        driver.callPage("DrawingBridge", "drawView", api, "{\"hash\":\"" + hash + "\",\"type\":\"linearLayout\",\"id\":1,\"parentId\":0,"
                + "\"x\":0,\"y\":0,\"width\":100,\"height\":10,\"subviews\":[" + String.format(subview, 2, 30) + "]}");
        // A drawView with an existing id and no type adds subview 3 (width 20) to layout 1. It
        // lands after subview 2 (width 30 at x 0), so it is expected at x 30 with two children in
        // all.
        driver.callPage("DrawingBridge", "drawView", api, "{\"hash\":\"" + hash + "\",\"id\":1,\"subviews\":[" + String.format(subview, 3, 20) + "]}");
        driver.idle();
        ViewGroup layout = driver.activity().getDrawingActivityHelper().getDrawingAPIMap().get(api).getViewById(1);
        assertEquals(2, layout.getChildCount());
        assertEquals(30f, ((BaseView) layout.getChildAt(1)).getX(), 0.01f);
        driver.close();
    }

    @Test
    public void theDrawingNamedInTheDestroyCallIsTheOneRemoved() throws Exception {
        AppDriver driver = AppDriver.page("lesson.html");
        String hash = Integer.toHexString(driver.activity().hashCode());
        String box = "{\"hash\":\"" + hash + "\",\"x\":0,\"y\":0,\"width\":100,\"height\":100}";
        int first = Integer.parseInt(driver.callPage("DrawingBridge", "createDrawingAPI", box));
        int second = Integer.parseInt(driver.callPage("DrawingBridge", "createDrawingAPI", box));
        // Only the second drawing is destroyed; its root view (id 0) must lose its parent while
        // the first's stays attached.
        driver.callPage("DrawingBridge", "destroy", "{\"hash\":\"" + hash + "\",\"apiId\":" + second + "}");
        driver.idle();
        SparseArray<DrawingAPI> drawings = driver.activity().getDrawingActivityHelper().getDrawingAPIMap();
        assertNull(drawings.get(second).getViewById(0).getParent());
        assertNotNull(drawings.get(first).getViewById(0).getParent());
        driver.close();
    }

    @Test
    public void aDrawnButtonAnswersItsTouchesMovesOverTheDirectorsTicksAndIsRemoved() throws Exception {
        AppDriver driver = AppDriver.page("lesson.html");
        driver.skipScripts();
        String hash = Integer.toHexString(driver.activity().hashCode());
        int api = Integer.parseInt(driver.callPage("DrawingBridge", "createDrawingAPI", "{\"hash\":\"" + hash + "\",\"x\":0,\"y\":0,\"width\":100,\"height\":100}"));
        // The three event handlers are callback ids 1, 2 and 3, answered in that order below.
        driver.callPage("DrawingBridge", "drawView", api, "{\"hash\":\"" + hash + "\",\"type\":\"button\",\"id\":1,\"parentId\":0,"
                + "\"x\":0,\"y\":0,\"width\":50,\"height\":50,\"onMouseDown\":1,\"onTouchEnd\":2,\"onClick\":3}");
        driver.idle();
        DrawingAPI drawing = driver.activity().getDrawingActivityHelper().getDrawingAPIMap().get(api);
        BaseView button = drawing.getViewById(1);
        // A down at 0 ms and an up at 50 ms, both at (5, 5) inside the 50 by 50 button, fire all
        // three handlers with inside true.
        button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        driver.idle();
        for (int callback = 1; callback <= 3; callback++) {
            assertTrue(driver.nextScript().startsWith("NativeBridge.resultForCallback(" + callback + ",[{\"x\":5,\"y\":5,\"inside\":true"));
        }

        // MoveTo lasts 0.5 s, so right after the call x is still 0. Idling for 1000 ms, twice the
        // duration, lets the director's ticks finish the move to (50, 50).
        driver.callPage("DrawingBridge", "runAction", api, "{\"hash\":\"" + hash + "\",\"apiId\":" + api + ",\"targetId\":1,"
                + "\"action\":{\"type\":\"MoveTo\",\"duration\":0.5,\"coords\":{\"x\":50,\"y\":50},\"id\":6}}");
        assertEquals(0f, button.getX(), 0.01f);
        driver.idle(1000);
        assertEquals(50f, button.getX(), 0.01f);
        assertEquals(50f, button.getY(), 0.01f);
        // After removeView and an idle, the drawing no longer finds view 1.
        driver.callPage("DrawingBridge", "removeView", api, "{\"hash\":\"" + hash + "\",\"id\":1}");
        driver.idle();
        assertNull(drawing.getViewById(1));
        driver.close();
    }

    @Test
    public void anImageFromAContentUriAnswersItsSizeOnceDrawn() throws Exception {
        // A 4 by 3 PNG is built in memory and registered with Robolectric's content resolver for
        // the uri, so the image view can read it; the onDrawn answer must report width 4 and
        // height 3.
        BufferedImage picture = new BufferedImage(4, 3, BufferedImage.TYPE_INT_RGB);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(picture, "png", png);
        Uri uri = Uri.parse("content://pictures/cat.png");
        shadowOf(RuntimeEnvironment.getApplication().getContentResolver()).registerInputStream(uri, new ByteArrayInputStream(png.toByteArray()));
        AppDriver driver = AppDriver.page("lesson.html");
        driver.skipScripts();
        String hash = Integer.toHexString(driver.activity().hashCode());
        int api = Integer.parseInt(driver.callPage("DrawingBridge", "createDrawingAPI", "{\"hash\":\"" + hash + "\",\"x\":0,\"y\":0,\"width\":100,\"height\":100}"));
        driver.callPage("DrawingBridge", "drawView", api, "{\"hash\":\"" + hash + "\",\"type\":\"image\",\"id\":1,\"parentId\":0,"
                + "\"x\":0,\"y\":0,\"width\":50,\"height\":50,\"onDrawn\":4,\"url\":\"" + uri + "\"}");
        // No idle is needed first: nextScript itself waits up to 3 s for the next script.
        assertEquals("NativeBridge.resultForCallback(4,[{\"callback\":4,\"width\":4,\"height\":3,\"hash\":\"" + hash + "\"}])", driver.nextScript());
        driver.close();
    }
}
