/*
 * Turns touch gestures on a drawing-API view into drag callbacks: each move posts the finger's
 * displacement since the previous event, and lifting or cancelling posts an end callback. Callback
 * ids come from the onDrag and onDragEnd keys of the params JSON, read in modify, and each message
 * goes through the API's handler as DRAWING_CALLBACK with the view's activity hash. beforeMove and
 * touchCaptured carry state across the events of one gesture, so a move relies on a preceding
 * down.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.allatra.drawing.DrawingHandler;

import org.json.JSONException;
import org.json.JSONObject;

class Draggable extends View {
    private Point beforeMove;
    private int onDragEnd;
    private boolean touchCaptured = false;
    private int onDrag;

    Draggable(DrawingAPI mainAPI, ViewGroup _activity, JSONObject params) throws JSONException {
        this(mainAPI, _activity, params, false);
    }

    /**
     * With leaveByDefault true, modify is not run here, so both callback ids stay 0 until a later
     * modify call.
     */
    Draggable(DrawingAPI mainAPI, ViewGroup _activity, JSONObject params, boolean leaveByDefault) throws JSONException {
        super(mainAPI, _activity, params, true);
        if (!leaveByDefault) modify(params);
    }

    @Override
    void modify(JSONObject params) throws JSONException {
        super.modify(params);
        if (params.has("onDrag")) onDrag = params.getInt("onDrag");
        if (params.has("onDragEnd")) onDragEnd = params.getInt("onDragEnd");
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            final int touchX = (int) ev.getRawX();
            final int touchY = (int) ev.getRawY();
            JSONObject touchParams = new JSONObject();
            touchParams.put("hash", getActivityHash());

            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                beforeMove = new Point();
                beforeMove.x = touchX;
                beforeMove.y = touchY;
                return true;
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if (!touchCaptured) {
                    touchCaptured = true;
                    requestDisallowInterceptTouchEvent(true);
                }
                touchParams.put("callback", onDrag);
                // Deltas are incremental: a down at (100, 200) followed by moves to (110, 195) and
                // (112, 195) posts (10, -5), then (2, 0).
                touchParams.put("x", touchX - beforeMove.x);
                touchParams.put("y", touchY - beforeMove.y);
                beforeMove.x = touchX;
                beforeMove.y = touchY;
                mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(DrawingHandler.DRAWING_CALLBACK, touchParams));
                return true;
            } else if (ev.getAction() == MotionEvent.ACTION_UP
                    || ev.getAction() == MotionEvent.ACTION_CANCEL) {
                beforeMove = null;
                touchParams.put("callback", onDragEnd);
                mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(DrawingHandler.DRAWING_CALLBACK, touchParams));
                touchCaptured = false;
                requestDisallowInterceptTouchEvent(false);
                // Returns false once the gesture ends; any other action goes to the superclass's
                // dispatch.
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return super.dispatchTouchEvent(ev);
    }

}
