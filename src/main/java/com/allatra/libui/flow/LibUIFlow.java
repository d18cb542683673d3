/*
 * Keeps a list of no-argument callbacks per event name and runs the ones registered for a name, in
 * the order they were added, when onEvent is called.
 */
package com.allatra.libui.flow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action0;

public class LibUIFlow {
    /**
     * Only the status bar key is created, so any other name makes get return null and the call
     * fail.
     */
    private Map<String, List<Action0>> eventListeners = new HashMap<>();

    public LibUIFlow() {
        eventListeners.put(FlowEventType.FlowEventOnSetupStatusBar, new ArrayList<>());
    }

    public void addListener(@FlowEventType String name, Action0 listener) {
        eventListeners.get(name).add(listener);
    }

    public void removeListener(@FlowEventType String name, Action0 listener) {
        eventListeners.get(name).remove(listener);
    }

    public void onEvent(@FlowEventType String name) {
        for (Action0 listener : eventListeners.get(name)) {
            listener.call();
        }
    }
}
