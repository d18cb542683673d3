/*
 * Contract for commands that respond to a view event, given its name and data map.
 */
package com.allatra.ui.commands;

import android.view.View;

import java.util.Map;

public interface Reaction extends Command {
    void onViewEvent(View nativeView, String event, Map<String, Object> data);
}
