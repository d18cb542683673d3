/*
 * Runs on the plain JUnit runner without Robolectric and checks each helper by its direct results.
 * FlowCore and EngineCore are used as shared singletons, and the assertion handler is registered
 * globally. Nothing added to them here is removed afterwards.
 */
package com.allatra.commons;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.EngineCore;
import com.allatra.commons.flow.FlowCore;
import com.allatra.commons.utils.LRUCache;
import com.allatra.commons.utils.StorageUtils;
import com.allatra.commons.utils.StrUtils;
import com.allatra.commons.utils.UrlUtilsKt;
import com.allatra.commons.utils.assertions.AssertHandler;
import com.allatra.commons.utils.assertions.Assertions;
import com.allatra.commons.utils.json.Percent;
import com.google.gson.annotations.SerializedName;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

/** The rules that the bridges rest on: assertions, the JSON reader, the flow of events, the base URLs. */
public class CoreRulesTest {

    /**
     * Each Assertions check returns false when it holds and true when it fails. Every failure goes
     * to the handler added here. The handler records the message, or for a Throwable, the
     * exception's message, a colon, then the text.
     */
    @Test
    public void assertionsReturnTrueOnlyWhenTheyFailAndReportEachFailure() {
        List<String> reports = new ArrayList<>();
        Assertions.addAssertionHandler(new AssertHandler() {
            @Override
            public void onAssert(String message) {
                reports.add(message);
            }

            @Override
            public void onAssert(Throwable exception, String message) {
                reports.add(exception.getMessage() + ": " + message);
            }
        });
        assertFalse(Assertions.assertNonNull("x"));
        assertFalse(Assertions.assertEquals("a", "a"));
        assertFalse(Assertions.assertInstanceOf("s", CharSequence.class));
        assertFalse(Assertions.assertAtLeast(3, 2));
        assertTrue(reports.isEmpty());

        // Messages are format strings: "Missing %s!" with "view" gives "Missing view!", and the
        // week message with 6 and 7 gives "Week has 6 days, not 7!". "100% wrong" has no args and
        // comes back unchanged.
        assertTrue(Assertions.assertNonNull(null, "Missing %s!", "view"));
        assertTrue(Assertions.assertNull("x"));
        assertTrue(Assertions.assertTrue(false, "100% wrong"));
        assertTrue(Assertions.assertEqualInts(6, 7, "Week has %d days, not %d!", 6, 7));
        // assertInstanceOf and assertNull build their own messages from the value, as the expected
        // list shows.
        assertTrue(Assertions.assertInstanceOf(1, String.class));
        Assertions.fail(new IllegalStateException("boom"), "while %s", "drawing");
        assertEquals(List.of("Missing view!", "Value must be null, but is x!", "100% wrong",
                "Week has 6 days, not 7!", "1 is not an instance of java.lang.String!", "boom: while drawing"), reports);
    }

    /**
     * Target type for the JSON reader test. words takes either a single string or an array, and
     * crop takes either a percentage string or a number.
     */
    static class Lesson {
        @SerializedName("words")
        List<String> words;
        @SerializedName("crop")
        Percent crop;
    }

    @Test
    public void expressionsSubtractAndDivideFromTheLeftAndDropEveryOuterParenthesis() throws Exception {
        // "5-3-1" giving 1 means (5-3)-1, not 5-(3-1)=3. "8/4/2" giving 1 means (8/4)/2, not
        // 8/(4/2)=4. A comparison inside doubled parentheses still evaluates to a boolean.
        assertEquals(1.0, com.allatra.commons.expressions.ExpressionParser.parseExpressionNode("5-3-1").evalAsNumber().doubleValue(), 0);
        assertEquals(1.0, com.allatra.commons.expressions.ExpressionParser.parseExpressionNode("8/4/2").evalAsNumber().doubleValue(), 0);
        assertTrue(com.allatra.commons.expressions.ExpressionParser.parseExpressionNode("((2>1))").evalAsBool());
    }

    @Test
    public void theReaderTakesASingleValueForAListAndPercentages() {
        // The single string "cat" is read as a one-item list, and "25%" as the fraction 0.25. For
        // the plain number 50, calcRealSize(100) gives 50.
        Lesson one = StorageUtils.fromJson("{\"words\":\"cat\",\"crop\":\"25%\"}", Lesson.class);
        assertEquals(List.of("cat"), one.words);
        assertEquals(0.25f, one.crop.getFraction(), 0f);
        Lesson many = StorageUtils.fromJson("{\"words\":[\"cat\",\"dog\"],\"crop\":50}", Lesson.class);
        assertEquals(List.of("cat", "dog"), many.words);
        assertEquals(50f, many.crop.calcRealSize(100), 0f);
    }

    @Test
    public void flowListenersStayUntilTheyReturnTrue() {
        List<Object> heard = new ArrayList<>();
        // The first listener returns add's true combined with false, which is false, so it stays.
        // The second returns true and is removed after its first event. So n=1 reaches both, n=2
        // only the first, leaving three entries.
        FlowCore.INSTANCE.addListener("lesson", params -> heard.add("kept " + params.get("n")) && false);
        FlowCore.INSTANCE.addListener("lesson", params -> heard.add("once " + params.get("n")));
        FlowCore.INSTANCE.onEvent("lesson", java.util.Map.of("n", 1));
        FlowCore.INSTANCE.onEvent("lesson", java.util.Map.of("n", 2));
        assertEquals(List.of("kept 1", "once 1", "kept 2"), heard);
    }

    @Test
    public void aCallbackForAnUnknownEngineIsDropped() {
        // Passes as long as invoking a callback and notifying a subscription for the engine
        // "nowhere" both return without throwing.
        EngineCore.INSTANCE.invokeCallback(new CallbackDTO("cb", "nowhere"), "[]");
        EngineCore.INSTANCE.notifySubscription("tick", new CallbackDTO("cb", "nowhere"), "{}");
    }

    @Test
    public void baseUrlsFormAStackAndTheCacheKeepsTheRecentlyUsed() {
        // Base URLs push and pop. After two adds and one remove, the current URL is the first one
        // again.
        ExecutionContext context = new ExecutionContext();
        context.addBaseUrl("flutter:AppStart");
        context.addBaseUrl("file:///android_asset/lesson.html");
        context.removeBaseUrl();
        assertEquals("flutter:AppStart", context.getBaseUrl());

        // Capacity is 2. Reading "a" makes it the most recently used, so putting "c" evicts "b"
        // and leaves a and c.
        LRUCache<String, Integer> cache = new LRUCache<>(2);
        cache.put("a", 1);
        cache.put("b", 2);
        cache.get("a");
        cache.put("c", 3);
        assertEquals(java.util.Set.of("a", "c"), cache.keySet());
    }

    @Test
    public void aPathOneFolderDeepKeepsItsFolderAndPositionZeroRemovesNothing() {
        // The file name resolves against the first path's folder: "sounds/page.json" with "a.mp3"
        // gives "sounds/a.mp3". removeAt with position 0 returns "abc" unchanged.
        assertEquals("sounds/a.mp3", UrlUtilsKt.createRelativePath("sounds/page.json", "a.mp3"));
        assertEquals("abc", StrUtils.removeAt("abc", 0));
    }
}
