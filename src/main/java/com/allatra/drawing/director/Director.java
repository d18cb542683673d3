/*
 * Drives all registered action managers from a repeating timer and sends callback results back to
 * a WebView page. The constructor registers a manager with id 0, and getActionManager creates and
 * registers a manager whenever no existing one has the requested id. findActionWithTag and
 * findActionWithId search the managers in list order and return the first match. start schedules a
 * TimerTask every 33 ms that posts a runnable to a Handler, so each update runs on the thread that
 * called start and passes every manager the seconds since the previous tick. release cancels the
 * timer.
 */
package com.allatra.drawing.director;

import android.os.Handler;
import android.webkit.WebView;

import com.allatra.drawing.platformapi.action.Action;
import com.allatra.drawing.platformapi.action.ActionManager;
import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class Director {
    /**
     * Guards start so that a second call schedules no second task; release does not reset it.
     */
    private boolean _isStarted = false;
    /**
     * Wall-clock milliseconds of the previous tick; 0 means no tick has happened yet, so the first
     * update gets dt 0.
     */
    private long _lastUpdateTime;
    private ArrayList<ActionManager> _actionManagers;
    private Timer timer;

    public Director() {
        _lastUpdateTime = 0;
        _actionManagers = new ArrayList<>();
        timer = new Timer();
        registerActionManager(new ActionManager(0));
    }

    public void sendMessage(UIEntity entity, WebView webView, JSONObject param) throws JSONException {
        // A numeric callback is written as a bare JS number, and anything else is read with
        // getString and quoted as a JS string literal; a missing "callback" key throws
        // JSONException.
        Object rawCallback = param.get("callback");
        String callback = rawCallback instanceof Number
                ? JSONObject.numberToString((Number) rawCallback)
                : JSONObject.quote(param.getString("callback"));
        // Entities with render API version above 1 use qq.Bridge; all others, and no entity, use
        // NativeBridge.
        String renderApiStr = entity != null && entity.getRenderApiVersion() > 1 ? "qq.Bridge" : "NativeBridge";
        // Example: callback 5 with param {"callback":5} gives
        // javascript:NativeBridge.resultForCallback(5,[{"callback":5}]).
        String js = "javascript:" + renderApiStr + ".resultForCallback(" + callback + ",[" + param + "])";
        webView.loadUrl(js);
    }

    public final ActionManager getActionManager(int id) {
        for (ActionManager am : _actionManagers) {
            if (am.getId() == id) {
                return am;
            }
        }
        // A miss never returns null: the new manager is appended, so later lookups with the same
        // id find it.
        return createAndRegisterActionManager(id);
    }

    public final ActionManager createAndRegisterActionManager(int id) {
        ActionManager am = new ActionManager(id);
        registerActionManager(am);
        return am;
    }

    public final void unregisterActionManager(ActionManager am) {
        _actionManagers.remove(am);
    }

    public final Action findActionWithTag(int tag) {
        for (ActionManager am : _actionManagers) {
            Action a = am.getActionByTag(tag);
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    public final Action findActionWithId(int id) {
        for (ActionManager am : _actionManagers) {
            Action a = am.getActionById(id);
            if (a != null) {
                return a;
            }
        }
        return null;
    }

    public final void start() {
        if (_isStarted) {
            return;
        }

        final Handler handler = new Handler();
        final Director director = this;
        final Runnable runnable = () -> {
            long now = System.currentTimeMillis();
            // Example: ticks at 1000 ms and 1033 ms give a delta of 33 and dt 0.033 s.
            long delta = _lastUpdateTime != 0 ? now - _lastUpdateTime : 0;
            _lastUpdateTime = now;
            // 1s/30 (FPS) = 33ms
            director.update(delta / 1000.0f);
        };

        TimerTask t = new TimerTask() {
            @Override
            public void run() {
                handler.post(runnable);
            }
        };

        // No delay and a 33 ms period. The TimerTask runs on the Timer's own thread, which is why
        // it posts to the Handler instead of updating directly.
        timer.schedule(t, 0, 33);
        _isStarted = true;
    }

    public void release() {
        // A cancelled Timer cannot schedule again, and _isStarted stays true, so start does
        // nothing after this.
        timer.cancel();
    }

    public final void update(final float dt) {
        for (ActionManager am : _actionManagers) {
            am.update(dt);
        }
    }

    private final void registerActionManager(ActionManager am) {
        _actionManagers.add(am);
    }
}
