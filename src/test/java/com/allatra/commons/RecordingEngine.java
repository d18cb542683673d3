package com.allatra.commons;

import com.allatra.commons.bridge.dto.CallbackDTO;
import com.allatra.commons.engine.Bridge;
import com.allatra.commons.engine.Engine;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/** An engine that keeps each answer a bridge sends back ("callback(params)") for the test to take. */
public class RecordingEngine implements Engine {
    private final BlockingQueue<String> answers = new LinkedBlockingQueue<>();

    @Override
    public void addBridge(Bridge bridge, String name) {
    }

    @Override
    public void clearCache() {
    }

    @Override
    public void invokeCallback(CallbackDTO dto, String[] params) {
        answers.add(dto.getCallback() + "(" + String.join(",", params) + ")");
    }

    @Override
    public void notifySubscription(String eventName, CallbackDTO dto, String[] params) {
        answers.add(eventName + ":" + dto.getCallback() + "(" + String.join(",", params) + ")");
    }

    public String poll() {
        return answers.poll();
    }

    public String next() throws InterruptedException {
        String answer = answers.poll(10, TimeUnit.SECONDS);
        if (answer == null) throw new AssertionError("No answer came back");
        return answer;
    }
}
