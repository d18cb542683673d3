/*
 * A reaction that does nothing, for places where a reaction is needed but no effect is wanted.
 */
package com.allatra.libui.commands;

import android.view.View;

import java.util.Map;

public class EmptyReaction extends AbsCommand implements Reaction {
    @Override
    public void onViewEvent(View view, String type, Map<String, Object> params) {
        // Do nothing
    }
}
