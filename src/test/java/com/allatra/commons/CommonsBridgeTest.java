package com.allatra.commons;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import org.robolectric.RuntimeEnvironment;

import com.allatra.commons.engine.EngineCore;
import com.allatra.commons.flow.FlowCore;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;
import kotlinx.coroutines.Job;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CommonsBridgeTest {
    private final RecordingEngine engine = new RecordingEngine();

    @Before
    public void setUp() {
        LibraryInitializerKt.initialize(RuntimeEnvironment.getApplication(), false, Collections.emptyMap());
        EngineCore.INSTANCE.registerEngine("commons", engine);
    }

    @Test
    public void answersTheVersionAndLanguageThroughTheEngine() throws Exception {
        assertEquals("1.4.20240917.3196", CommonsBridge.INSTANCE.getVersionName());
        CommonsBridge.INSTANCE.getSystemLanguage("{\"resultCallback\":\"cb\",\"engineId\":\"commons\"}");
        assertEquals("cb(\"en_US\")", engine.next());
    }

    @Test
    public void forwardsEventsToTheNewestSubscriberAndRestoresTheOlderOne() throws Exception {
        await(CommonsBridge.INSTANCE.subscribeForEvent(subscription("first")));
        FlowCore.INSTANCE.onEvent("tick", Map.of("n", 1));
        assertEquals("tick:first({\"n\":1})", engine.next());

        await(CommonsBridge.INSTANCE.subscribeForEvent(subscription("second")));
        FlowCore.INSTANCE.onEvent("tick", Map.of("n", 2));
        assertEquals("tick:second({\"n\":2})", engine.next());

        await(CommonsBridge.INSTANCE.unsubscribeFromEvent(subscription("second")));
        assertEquals("second()", engine.next());
        FlowCore.INSTANCE.onEvent("tick", Map.of("n", 3));
        assertEquals("tick:first({\"n\":3})", engine.next());

        await(CommonsBridge.INSTANCE.unsubscribeFromEventAndClearStack(subscription("first")));
        assertEquals("first()", engine.next());
        FlowCore.INSTANCE.onEvent("tick", Map.of("n", 4));
        assertEquals(null, engine.poll());
    }

    private static String subscription(String callback) {
        return "{\"resultCallback\":\"" + callback + "\",\"engineId\":\"commons\",\"event\":\"tick\"}";
    }

    static void await(Job job) throws InterruptedException {
        for (int i = 0; i < 1000 && !job.isCompleted(); i++) Thread.sleep(10);
    }
}
