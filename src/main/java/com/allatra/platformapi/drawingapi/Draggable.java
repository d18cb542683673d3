/*
 * Turns touch gestures on a view into drag callbacks posted to the DrawingAPI handler. A down
 * event records the raw screen position, each move posts the offset since the previous event with
 * the onDrag id, and up or cancel posts the onDragEnd id. The first move asks ancestors to stop
 * intercepting touches so a parent cannot take over the gesture, and the end of the gesture lifts
 * that request.
 */
package com.allatra.platformapi.drawingapi;

import android.annotation.SuppressLint;
import android.graphics.Point;
import android.view.MotionEvent;
import android.view.ViewGroup;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
class Draggable extends View {

    private Point beforeMove;
    private boolean touchCaptured = false;


    private int onDrag;
    private int onDragEnd;

    Draggable(DrawingAPI api, ViewGroup parent, JSONObject data) throws JSONException {
        this(api, parent, data, false);
    }

    /**
     * bypassModify lets a caller skip reading onDrag and onDragEnd here, leaving both ids at 0
     * until modify runs.
     */
    Draggable(DrawingAPI api, ViewGroup parent, JSONObject data, boolean bypassModify) throws JSONException {
        super(api, parent, data, true);
        if(!bypassModify){
            modify(data);
        }
    }

    @Override
    void modify(JSONObject data) throws JSONException {
        super.modify(data);

        if(data.has("onDrag")){
            onDrag = data.getInt("onDrag");
        }
        if(data.has("onDragEnd")){
            onDragEnd = data.getInt("onDragEnd");
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {

        try {
            int x = (int) ev.getRawX();
            int y = (int) ev.getRawY();
            JSONObject jsonObject = new JSONObject();
            // Returning true on down keeps the following move and up events coming to this view.
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                beforeMove = new Point();
                beforeMove.x = x;
                beforeMove.y = y;
                return true;
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                if(!touchCaptured){
                    touchCaptured = true;
                    requestDisallowInterceptTouchEvent(touchCaptured);
                }
                jsonObject.put("callback", onDrag);
                // Offsets are measured from the previous event, not the start: down at (100, 200),
                // then moves to (110, 195) and (112, 195), post (10, -5) and then (2, 0).
                jsonObject.put("x", x - beforeMove.x);
                jsonObject.put("y", y - beforeMove.y);
                beforeMove.x = x;
                beforeMove.y = y;
                mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(4005, jsonObject));
                return true;
            } else if(ev.getAction() == MotionEvent.ACTION_UP || ev.getAction() == MotionEvent.ACTION_CANCEL){
                beforeMove = null;
                jsonObject.put("callback", onDragEnd);
                mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(4005, jsonObject));
                touchCaptured = false;
                requestDisallowInterceptTouchEvent(touchCaptured);
                return false;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Other actions fall through to the default dispatch.
        return super.dispatchTouchEvent(ev);
    }
}
