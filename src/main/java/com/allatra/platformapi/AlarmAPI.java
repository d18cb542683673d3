/*
 * Lets the page create, remove, remove all and list alarms. The page's params string is read
 * twice: once as the AlarmDTO, through StorageUtils, and once for resultCallback. Create and
 * remove echo the page's own params back as the result. Remove-all answers an empty object, and
 * the list answers AlarmsCore's alarms serialized as JSON.
 */
package com.allatra.platformapi;

import android.content.Context;
import android.os.Handler;

import com.allatra.alarm.AlarmsCore;
import com.allatra.alarm.dto.AlarmDTO;
import com.allatra.commons.utils.StorageUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The javaBridge's alarms: each call hands the page's alarm to AlarmsCore and answers the page's
 * resultCallback through the Handler (JavaBridge's ALARM_* messages) with a result object.
 */
public class AlarmAPI {
    private final Handler mHandler;

    public AlarmAPI(Context context, Handler handler) {
        mHandler = handler;
    }

    public void createAlarm(String params) {
        AlarmsCore.INSTANCE.createAlarm(StorageUtils.fromJson(params, AlarmDTO.class));
        answer(JavaBridge.ALARM_CREATION_FINISHED_CALLBACK, params, params);
    }

    public void removeAlarm(String params) {
        AlarmsCore.INSTANCE.removeAlarm(StorageUtils.fromJson(params, AlarmDTO.class));
        answer(JavaBridge.ALARM_REMOVE_FINISHED_CALLBACK, params, params);
    }

    public void removeAllAlarms(String params) {
        AlarmsCore.INSTANCE.removeAllAlarms();
        answer(JavaBridge.ALARM_REMOVE_ALL_FINISHED_CALLBACK, params, "{}");
    }

    public void getAllAlarms(String params) {
        answer(JavaBridge.ALARM_GET_ALL_CALLBACK, params, StorageUtils.toJson(AlarmsCore.INSTANCE.getAlarms()));
    }

    /** The alarms by id, each with its title and text. */
    public JSONObject getAllAlarmsJSON() {
        // If the serialized alarms are not a JSON object, an empty object is returned.
        try {
            return new JSONObject(StorageUtils.toJson(AlarmsCore.INSTANCE.getAlarms()));
        } catch (JSONException e) {
            return new JSONObject();
        }
    }

    /**
     * Runs after the AlarmsCore call, so the alarm change stands even when no answer goes out. If
     * params or result is not a JSON object, the exception is printed and the page is not
     * answered.
     */
    private void answer(int what, String params, String result) {
        try {
            JSONObject message = new JSONObject();
            message.put("callback", new JSONObject(params).optString("resultCallback"));
            message.put("result", new JSONObject(result));
            mHandler.sendMessage(mHandler.obtainMessage(what, message));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
