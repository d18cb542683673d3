/*
 * Dispatches drawing and animation commands on an Android Handler by message code. Most payloads
 * are JSON strings carrying a "hash" that names a DrawingActivity; through the lifecycle monitor
 * that hash resolves to the activity's helper, which owns the WebView, a map of DrawingAPI
 * instances keyed by API id and a Director holding action managers. The API id and manager id
 * usually arrive in msg.arg1. Lookups run again for each message, so commands for an activity that
 * is gone find null or the empty map and are dropped, and JSON errors are printed and the message
 * is skipped.
 */
package com.allatra.drawing;

import android.os.Handler;
import android.os.Message;
import android.util.SparseArray;
import android.webkit.WebView;

import com.allatra.commons.CommonsCoreKt;
import com.allatra.drawing.activityhelper.DrawingActivity;
import com.allatra.drawing.director.Director;
import com.allatra.drawing.platformapi.action.Action;
import com.allatra.drawing.platformapi.action.Speed;
import com.allatra.drawing.platformapi.drawingapi.BaseView;
import com.allatra.drawing.platformapi.drawingapi.DrawingAPI;
import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;
import com.allatra.lifecycle.LifeCycleMonitor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import timber.log.Timber;

public class DrawingHandler extends Handler {

    /**
     * Codes in the 4000 range drive DrawingAPI creation, view drawing and removal, and callbacks
     * back into the page.
     */
    public static final int DRAWING_CREATE_API = 4000;

    public static final int DRAWING_DRAW_VIEW = 4001;
    public static final int DRAWING_DRAW_VIEWS = 4002;
    public static final int DRAWING_REMOVE_VIEW = 4003;
    public static final int DRAWING_REMOVE_VIEWS = 4004;
    public static final int DRAWING_CALLBACK = 4005;

    public static final int DRAWING_CLICK_HANDLED = 4021;
    public static final int DRAWING_DESTROY = 4022;
    public static final int DRAWING_CREATE_LAYOUT2 = 4023;

    // Action manager messages
    public static final int RUN_ACTION_ON_TARGET = 18001;
    /**
     * Codes in the 18000 range drive the Director's action managers, with the manager id in
     * msg.arg1.
     */
    public static final int REMOVE_ALL_ACTION_FROM_MANAGER = 18002;
    public static final int ASSOCIATE_MANAGER_WITH_VIEW = 18003;
    public static final int SET_SPEED_BY_ACTION_ID = 18004;
    public static final int REMOVE_ACTION_FROM_TARGET = 18005;
    /**
     * Shared sentinel returned when no activity matches a hash; lookups in it give null, and
     * create compares against it by identity so no API is ever stored in it.
     */
    public static final SparseArray<DrawingAPI> EMPTY_API_MAP = new SparseArray<>();

    /**
     * Returns null when the API id has no entry; otherwise the result is whatever the API's
     * getViewById gives for the target id.
     */
    private UIEntity getView(int apiId, int targetId, String hash) {
        DrawingAPI api = getApiMap(hash).get(apiId);
        if (api == null) {
            return null;
        }
        return api.getViewById(targetId);
    }

    private WebView getWebView(String hash) {
        // The activity found for the hash is cast to DrawingActivity, so a hash naming any other
        // activity type throws ClassCastException.
        DrawingActivity activity = (DrawingActivity) LifeCycleMonitor.INSTANCE.getActivityByHash(hash);
        return activity == null ? null : activity.getDrawingActivityHelper().getWebView();
    }

    private SparseArray<DrawingAPI> getApiMap(String hash) {
        DrawingActivity activity = (DrawingActivity) LifeCycleMonitor.INSTANCE.getActivityByHash(hash);
        return activity == null ? EMPTY_API_MAP : activity.getDrawingActivityHelper().getDrawingAPIMap();
    }

    private Director getDirector(String hash) {
        DrawingActivity activity = (DrawingActivity) LifeCycleMonitor.INSTANCE.getActivityByHash(hash);
        return activity == null ? null : activity.getDrawingActivityHelper().getDirector();
    }

    @Override
    public void handleMessage(Message msg) {
        // Declared once above the switch so every case can reuse them.
        String hash;
        int managerId;
        switch (msg.what) {
            case RUN_ACTION_ON_TARGET:
                try {
                    JSONObject obj = new JSONObject((String) msg.obj);
                    hash = obj.getString("hash");
                    int apiId = obj.getInt("apiId");
                    int targetId = obj.getInt("targetId");
                    JSONObject actionObj = obj.getJSONObject("action");

                    managerId = msg.arg1;
                    DrawingAPI targetApi = getApiMap(hash).get(apiId);
                    // An apiId of -1 means the action runs without a target view, so a missing API
                    // only aborts when a real id was given.
                    if (apiId != -1 && targetApi == null) {
                        Timber.e("api is null. Can't run an action on the targetId " + targetId);
                        break;
                    }
                    // Example: apiId -1 yields a null target and the manager runs the action
                    // alone; apiId 3 with targetId 5 passes view 5 of API 3.
                    BaseView target = apiId == -1 ? null : targetApi.getViewById(targetId);
                    // Each getDirector call repeats the activity lookup; the check guards against
                    // the activity vanishing before the action is run.
                    if (getDirector(hash) != null) {
                        getDirector(hash).getActionManager(managerId).runAction(actionObj, target);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case ASSOCIATE_MANAGER_WITH_VIEW:
                try {
                    managerId = msg.arg1;
                    JSONObject obj = new JSONObject((String) msg.obj);
                    hash = obj.getString("hash");

                    int apiId = obj.getInt("apiId");
                    int targetId = obj.getInt("targetId");
                    UIEntity target = getView(apiId, targetId, hash);
                    // A missing target is logged and the message ends here; return and break are
                    // equivalent because nothing follows the switch.
                    if (target == null) {
                        Timber.e("target is null. Can't associate an action with the targetId " + targetId
                                + ". Possible memory leak!");
                        return;
                    }
                    if (getDirector(hash) != null) {
                        getDirector(hash).getActionManager(managerId).associateWithTarget(target);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case REMOVE_ALL_ACTION_FROM_MANAGER:
                try {
                    hash = new JSONObject((String) msg.obj).getString("hash");
                    // The payload only carries the hash; the manager to clear is identified by
                    // msg.arg1.
                    managerId = msg.arg1;
                    if (getDirector(hash) != null) {
                        getDirector(hash).getActionManager(managerId).removeAllActions();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case SET_SPEED_BY_ACTION_ID:
                try {
                    JSONObject obj = new JSONObject((String) msg.obj);
                    hash = obj.getString("hash");
                    int id = obj.getInt("id");
                    // Unlike the other action cases, the action is found across the whole Director
                    // by id, with no manager id used.
                    Director director = getDirector(hash);
                    if (director == null) {
                        break;
                    }
                    Action action = director.findActionWithId(id);
                    // Speed is read only when the action exists, and it is narrowed from double to
                    // float; the found action must implement Speed or the cast throws
                    // ClassCastException, which the JSON catch does not handle.
                    if (action != null) {
                        double speed = obj.getDouble("speed");
                        ((Speed) action).setSpeed((float) speed);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case REMOVE_ACTION_FROM_TARGET:
                try {
                    managerId = msg.arg1;
                    JSONObject obj = new JSONObject((String) msg.obj);
                    hash = obj.getString("hash");
                    // This case reads the id from "actionId", while the speed case reads it from
                    // "id".
                    int id = obj.getInt("actionId");
                    if (getDirector(hash) != null) {
                        getDirector(hash).getActionManager(managerId).removeAction(id);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case DRAWING_CREATE_API:
                try {
                    JSONObject obj = new JSONObject((String) msg.obj);
                    hash = obj.getString("hash");
                    // The whole JSON object configures the new API; if the activity has gone,
                    // getWebView returns null and that null is passed in.
                    DrawingAPI drawingAPI = new DrawingAPI(
                            getWebView(hash),
                            obj,
                            CommonsCoreKt.getExecutionContext().getBaseUrl(),
                            DrawingCoreKt.getDrawingHandler()
                    );
                    SparseArray<DrawingAPI> apiMap = getApiMap(hash);
                    // A real map gets the API under msg.arg1, replacing any API already stored
                    // with that id; for a missing activity the new API is discarded.
                    if (apiMap != EMPTY_API_MAP) {
                        apiMap.put(msg.arg1, drawingAPI);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;

            case DRAWING_DRAW_VIEW:
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    // The whole payload is the view description, and msg.arg1 selects the API.
                    DrawingAPI api = getApiMap(object.getString("hash")).get(msg.arg1);
                    if (api != null) {
                        api.drawView(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case DRAWING_DRAW_VIEWS:
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    DrawingAPI api = getApiMap(object.getString("hash")).get(msg.arg1);
                    if (api != null) {
                        // Views are drawn in array order; a malformed entry throws midway, leaving
                        // the earlier ones drawn and the later ones skipped.
                        JSONArray viewObjects = object.getJSONArray("views");
                        for (int i = 0; i < viewObjects.length(); i++) {
                            api.drawView(viewObjects.getJSONObject(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case DRAWING_REMOVE_VIEW:
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    DrawingAPI api = getApiMap(object.getString("hash")).get(msg.arg1);
                    if (api != null) {
                        api.removeView(object);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case DRAWING_REMOVE_VIEWS:
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    DrawingAPI api = getApiMap(object.getString("hash")).get(msg.arg1);
                    if (api != null) {
                        // As with drawing, removal stops at the first malformed entry, and entries
                        // before it stay removed.
                        JSONArray viewObjects = object.getJSONArray("views");
                        for (int i = 0; i < viewObjects.length(); i++) {
                            api.removeView(viewObjects.getJSONObject(i));
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case DRAWING_CALLBACK:
                try {
                    // Unlike the other cases, msg.obj here is already a JSONObject rather than a
                    // string.
                    JSONObject obj = (JSONObject) msg.obj;
                    String callbackFunctionId = obj.getString("callback");
                    hash = obj.getString("hash");
                    // The callback id is placed into the script as it is, and the whole object is
                    // passed as a one-element array, e.g. callback 7 gives
                    // resultForCallback(7,[{...}]).
                    String jsString = "javascript:NativeBridge.resultForCallback(" + callbackFunctionId + ",["
                            + msg.obj.toString() + "])";
                    // The WebView is looked up twice; the null check covers an activity that has
                    // gone.
                    if (getWebView(hash) != null) {
                        getWebView(hash).loadUrl(jsString);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case DRAWING_CLICK_HANDLED:
                // No payload is read; the notice goes to DrawingAPI's static handler.
                Timber.d("handler received click handled");
                DrawingAPI.onClickHandled();
                break;
            case DRAWING_DESTROY:
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    // The call has no id argument, so the JSON's apiId names the API; without
                    // it, API 0.
                    DrawingAPI api = getApiMap(object.getString("hash")).get(object.optInt("apiId", msg.arg1));
                    if (api != null) {
                        api.destroy();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case DRAWING_CREATE_LAYOUT2:
                try {
                    JSONObject object = new JSONObject((String) msg.obj);
                    // msg.arg1 selects the API, and msg.arg2 is passed through as createLayout2's
                    // first argument.
                    DrawingAPI api = getApiMap(object.getString("hash")).get(msg.arg1);
                    if (api != null) {
                        // The payload is parsed again into a new object, and the view registered
                        // under id 0 in that API is passed as the third argument.
                        api.createLayout2(msg.arg2, new JSONObject((String) msg.obj), api.getViewById(0));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
        }
    }
}
