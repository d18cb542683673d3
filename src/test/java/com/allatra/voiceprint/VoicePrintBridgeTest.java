/*
 * Loads a lesson page through the app driver and calls initVoicePrint on the legacy voice print
 * bridge twice. Each call must be answered with its own callback id: 0 for a host given as address
 * and port, 1 for a host with no port.
 */
package com.allatra.voiceprint;

import static org.junit.Assert.assertEquals;

import com.allatra.driver.AppDriver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The voice print bridge answers each call's own callback, named as the page names it. */
@RunWith(RobolectricTestRunner.class)
public class VoicePrintBridgeTest {

    @Test
    public void initAnswersItsOwnCallbackForABadAndAGoodHost() throws Exception {
        AppDriver driver = AppDriver.page("lesson.html");
        driver.skipScripts();
        driver.callPage("VoicePrintLegacyBridge", "initVoicePrint", "{\"resultCallback\":\"vp1\",\"voiceprintHost\":\"127.0.0.1:9000\"}");
        assertEquals("NativeBridge.resultForCallback(vp1,[0])", driver.nextScript().trim());
        driver.callPage("VoicePrintLegacyBridge", "initVoicePrint", "{\"resultCallback\":\"vp2\",\"voiceprintHost\":\"no port\"}");
        assertEquals("NativeBridge.resultForCallback(vp2,[1])", driver.nextScript().trim());
        driver.close();
    }
}
