/*
 * A reaction that accepts any view event and does nothing with it.
 */
package com.allatra.ui.commands;

import android.view.View;

import java.util.Map;

public class EmptyReaction extends AbsCommand implements Reaction {
    @Override
    public void onViewEvent(View nativeView, String event, Map<String, Object> data) {
        // Empty reaction do nothing.
    }
}
