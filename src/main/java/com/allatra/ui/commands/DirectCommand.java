/*
 * Contract for commands that run against a screen and must call onComplete when done, plus a named
 * callback.
 */
package com.allatra.ui.commands;

import com.allatra.ui.screen.Screen;

import rx.functions.Action0;

public interface DirectCommand extends Command {
    void perform(Screen screen, Action0 onComplete);

    String getCallback();

    void setCallback(String callback);
}
