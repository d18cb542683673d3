/*
 * Adapts an Action0 to java.util.TimerTask, so a Timer runs the action on its own thread at each
 * scheduled time.
 */
package com.allatra.commons.utils.timer;

import java.util.TimerTask;

import rx.functions.Action0;

public class TimerActionTask extends TimerTask
{
    private final Action0 action;

    public TimerActionTask(Action0 action)
    {
        this.action = action;
    }

    @Override
    public void run()
    {
        action.call();
    }
}
