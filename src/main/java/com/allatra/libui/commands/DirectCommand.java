/*
 * A command run directly against a screen, which reports completion by calling the listener.
 */
package com.allatra.libui.commands;

import com.allatra.libui.screen.Screen;

import rx.functions.Action0;

public interface DirectCommand extends Command {
    void perform(Screen screen, Action0 listener);
}
