package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.activityhelper.DrawingActivity;
import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;
import com.allatra.lifecycle.LifeCycleMonitor;

import org.json.JSONException;
import org.json.JSONObject;

/*
A class invoke sending message back to host
 */
public class CallFunc extends ActionInstant {
    /**
     * An instant action whose effect happens in start, not in step.
     */
    private String _callback;

    protected final void init(String callback) {
        _callback = callback;
    }

    @Override
    public void start(UIEntity target) {
        super.start(target);
        // The callback is stored as a String, so sendMessage quotes it in the JS call. The
        // WebView's context must be a DrawingActivity; with no target view (a runAction with
        // apiId -1) the callback goes to the current activity's page.
        try {
            JSONObject jsonobject = new JSONObject();
            jsonobject.put("callback", _callback);
            DrawingActivity activity = (DrawingActivity) (target != null ? target.getWebView().getContext()
                    : LifeCycleMonitor.INSTANCE.requireCurrentActivity());
            activity.getDrawingActivityHelper().getDirector().sendMessage(target, activity.getDrawingActivityHelper().getWebView(), jsonobject);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public static CallFunc create(String callback) {
        CallFunc c = new CallFunc();
        c.init(callback);
        return c;
    }

    public static CallFunc deserialize(UIEntity target, JSONObject jsonobject) throws JSONException {
        CallFunc c = create(jsonobject.getString("callback"));
        return Action.setId(c, jsonobject);
    }
}
