/*
 * Single shared instance that keeps a list of ActionManagers, starting with one of id 0, finds
 * actions across them by tag or id, and drives them from one clock. start() schedules a
 * java.util.Timer every 33 ms that posts a tick to the Handler of the thread that called start.
 * Each tick passes the seconds since the previous tick to every manager's update. sendMessage
 * returns a JSON result to a web view's JavaScript bridge.
 */
package com.allatra.director;

import android.os.Handler;

import com.allatra.platformapi.action.Action;
import com.allatra.platformapi.action.ActionManager;
import com.allatra.platformapi.uiinterfaces.UIEntity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Director
{
    private static Director _instance;
    private boolean _isStarted = false;
    private long _lastUpdateTime =  0;
    private ArrayList<ActionManager> _actionManagers = new ArrayList<ActionManager>();

    private Director()
    {
        this.registerActionManager(new ActionManager(0));
    }

    public static Director getInstance()
    {
        if (_instance == null)
        {
            _instance = new Director();
        }

        return _instance;
    }

    public void sendMessage(UIEntity uiEntity, JSONObject message) throws JSONException
    {
        // The message must hold a "callback" key, or getString throws JSONException out of this
        // method.
        String callback = callbackLiteral(message.getString("callback"));

        int api_version = uiEntity.getRenderApiVersion();

        // Render API versions above 1 address qq.Bridge and others NativeBridge; the message goes
        // inside a one-element JavaScript array.
        String command = api_version > 1
                ? "javascript:qq.Bridge.resultForCallback(" + callback + ",[" + message + "])"
                : "javascript:NativeBridge.resultForCallback(" + callback + ",[" + message + "])";

        uiEntity.getWebView().loadUrl(command);
    }

    /**
     * Creates and registers a manager when no registered one has the id, so this never returns
     * null.
     */
    public final ActionManager getActionManager(int actionManagerId)
    {
        for (ActionManager manager : _actionManagers)
        {
            if (manager.getId() == actionManagerId)
            {
                return manager;
            }
        }

        return this.createAndRegisterActionManager(actionManagerId);
    }

    public final ActionManager createAndRegisterActionManager(int actionMangerId)
    {
        ActionManager manager= new ActionManager(actionMangerId);
        this.registerActionManager(manager);

        return manager;
    }

    public final void unregisterActionManager(ActionManager manager)
    {
        _actionManagers.remove(manager);
    }

    public final Action findActionWithTag(int tag)
    {
        Action action = null;
        // Managers are searched in registration order and the first match wins, so the id 0
        // manager is checked first; the result is null when none has the tag.
        for (ActionManager manager : _actionManagers)
        {
            action = manager.getActionByTag(tag);
            if (action != null)
            {
                break;
            }
        }

        return action;
    }

    public final Action findActionWithId(int actionId)
    {
        Action action = null;
        for (ActionManager manager : _actionManagers)
        {
            action = manager.getActionById(actionId);
            if (action != null)
            {
                break;
            }
        }

        return action;
    }

    public final void start()
    {
        // Keeps repeated calls from starting a second timer.
        if (_isStarted == true)
        {
            return;
        }

        // Handler() binds to the calling thread's Looper, so start must be called on a thread that
        // has one; updates then run on that thread, not the Timer thread.
        final Handler handler = new Handler();
        final Director director = this;
        final Runnable r = new Runnable()
        {
            public void run()
            {
                long now = System.currentTimeMillis();
                // The first tick reports 0, and later ticks pass the gap in seconds: ticks at 1000
                // ms and 1033 ms give 0.033.
                long delta = _lastUpdateTime == 0 ? 0 : now - _lastUpdateTime;
                _lastUpdateTime = now;

                director.update(delta / 1000.0f);
            }
        };

        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                handler.post(r);
            }
        }, 0, 33);

        _isStarted = true;
    }

    public final void update(float delta)
    {
        for (ActionManager manager : _actionManagers)
        {
            manager.update(delta);
        }
    }

    private final void registerActionManager(ActionManager manager)
    {
        _actionManagers.add(manager);
    }

    /**
     * Numeric callbacks stay bare JavaScript numbers and others become quoted string literals: 42
     * stays 42, while abc becomes "abc".
     */
    private static String callbackLiteral(String callback)
    {
        try
        {
            Long.parseLong(callback);
            return callback;
        }
        catch (NumberFormatException e)
        {
            return JSONObject.quote(callback);
        }
    }

}
