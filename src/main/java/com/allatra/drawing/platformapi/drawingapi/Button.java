/*
 * Turns touch events on an image into numbered DRAWING_CALLBACK messages and can switch a
 * background image between state URLs. dispatchTouchEvent sends a mouse-down callback and
 * schedules a long-click check. On release it uses the elapsed time to choose between a long press
 * and a click. Two static filters share state across all buttons: MultipleClickFilter cancels both
 * presses when a second button goes down while one is held, and RepeatedClickFilter blocks further
 * clicks after one is sent until onClickHandleDone runs or a one-second timeout passes. Callback
 * ids not given in settings stay 0.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import com.allatra.drawing.DrawingHandler;

/**
 * An Image that reports touches as DRAWING_CALLBACK messages on the API handler, each carrying the
 * callback id set in settings and the activity hash.
 */
public class Button extends Image implements Clickable, IBackground {
    /**
     * Callback ids read by modify and sent as the "callback" value; onLongClick must be above 0
     * for a long-click timer to be posted at all.
     */
    private int onClick, onLongClick, onMouseDown, onTouchEnd, onMouseMove, onMouseOut, onCancel;
    /**
     * Milliseconds; 0 means the system long-press timeout is taken the first time it is needed.
     */
    private int longClickThreshold;

    /**
     * Indexed by the four state constants below; modify copies the "urls" array from index 0, so
     * that array lists URLs in this order and has at most four entries.
     */
    private String[] _stateUrls = new String[4];
    private int ACTIVE = 0;
    private int HOVER = 1;
    private int PRESSED = 2;
    private int DISABLED = 3;
    /**
     * While false, touches never change the background image.
     */
    private boolean _nativeStateHandleEnabled = false;

    private Image _background = null;
    private int _indexAtListView = 0;
    /**
     * Event time of the latest ACTION_DOWN, used both for the click duration and to tell a stale
     * long-click runnable that a newer press has started.
     */
    private long _touchDownPerformedTime = 0;
    /**
     * Set on ACTION_DOWN and cleared on release, cancel, moving outside, a fired long click or
     * cancelClick; an ACTION_UP can produce a click only while it is true.
     */
    private boolean clickStarted = false;

    protected Button(DrawingAPI api, ViewGroup parent, JSONObject settings, boolean modify) throws JSONException {
        // This class's modify is applied only when modify is false; passing true leaves that call
        // to the caller.
        super(api, parent, settings, true);
        if (!modify)
            modify(settings);
    }

    public Button(DrawingAPI api, ViewGroup parent, JSONObject settings) throws JSONException {
        this(api, parent, settings, false);
    }

    private void setState(int state) {
        // A state whose URL was never set passes null to the background.
        String url = _stateUrls[state];
        if (_background != null)
            _background.setUrl(url);
    }

    public void setBackgroundImage(Image backgroundImage) {
        _background = backgroundImage;
        _background.setClickable(false);
    }

    public void setIndexAtListView(int index) {
        _indexAtListView = index;
    }

    @Override
    public void modify(JSONObject settings) throws JSONException {
        super.modify(settings);
        if (settings.has("onClick"))
            onClick = settings.getInt("onClick");
        if (settings.has("onLongClick"))
            onLongClick = settings.getInt("onLongClick");
        if (settings.has("longClickThreshold"))
            longClickThreshold = settings.getInt("longClickThreshold");
        if (settings.has("onMouseDown"))
            onMouseDown = settings.getInt("onMouseDown");
        if (settings.has("onTouchEnd"))
            onTouchEnd = settings.getInt("onTouchEnd");
        if (settings.has("onMouseMove"))
            onMouseMove = settings.getInt("onMouseMove");
        if (settings.has("onMouseOut"))
            onMouseOut = settings.getInt("onMouseOut");
        if (settings.has("onCancel"))
            onCancel = settings.getInt("onCancel");
        if (settings.has("nativeStateHandle"))
            _nativeStateHandleEnabled = settings.getBoolean("nativeStateHandle");
        if (settings.has("urls")) {
            JSONArray stateUrls = settings.getJSONArray("urls");
            for (int i = 0; i < stateUrls.length(); i++)
                _stateUrls[i] = stateUrls.getString(i);
        }
    }

    protected void onClick() {
    }

    protected void onMouseDown() {
        if (_nativeStateHandleEnabled)
            setState(PRESSED);
    }

    protected void onMouseUp() {
        if (_nativeStateHandleEnabled)
            setState(ACTIVE);
    }

    protected void onMouseOut() {
        if (_nativeStateHandleEnabled)
            setState(ACTIVE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            float x = ev.getX();
            float y = ev.getY();
            // Bounds come from the layout params, edges included: with width 100, x = 100 counts
            // as inside and x = 100.5 does not.
            boolean inside = !(ev.getX() > getLayoutParams().width || ev.getY() > getLayoutParams().height || ev.getX() < 0 || ev.getY() < 0);
            JSONObject params = new JSONObject().put("x", x).put("y", y).put("inside", inside);
            if (ev.getAction() == MotionEvent.ACTION_DOWN) {
                if (inside)
                    onMouseDown();
                _touchDownPerformedTime = ev.getEventTime();
                // Set before the multiple-click filter runs, so if that filter cancels this press,
                // the reset to false in cancelClick wins.
                clickStarted = true;
                params.put("callback", onMouseDown);
                params.put("hash", getActivityHash());
                mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(DrawingHandler.DRAWING_CALLBACK, params));
                MultipleClickFilter.onClickActionStarted(this);

                if (onLongClick > 0) {
                    if (longClickThreshold == 0)
                        longClickThreshold = ViewConfiguration.getLongPressTimeout();
                    // Captured so the delayed check fires only for this press: a later ACTION_DOWN
                    // changes _touchDownPerformedTime and this runnable then does nothing.
                    final long downTime = _touchDownPerformedTime;
                    mAPI.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (clickStarted && _touchDownPerformedTime == downTime) {
                                try {
                                    JSONObject params = new JSONObject();
                                    params.put("callback", onLongClick);
                                    params.put("hash", getActivityHash());
                                    mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(DrawingHandler.DRAWING_CALLBACK, params));
                                    // Clearing this stops the following ACTION_UP from also
                                    // sending a click.
                                    clickStarted = false;
                                    MultipleClickFilter.onClickActionFinished();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, longClickThreshold);
                }
                // Returning true keeps the rest of this gesture coming to this view.
                return true;
            } else if (ev.getAction() == MotionEvent.ACTION_UP) {
                // A release outside sends no touch-end callback and no state reset; the click
                // branch below does not check inside, but a move outside has usually already
                // cleared clickStarted.
                if (inside) {
                    onMouseUp();
                    params.put("callback", onTouchEnd);
                    params.put("hash", getActivityHash());
                    mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(DrawingHandler.DRAWING_CALLBACK, params));
                }
                if (clickStarted && RepeatedClickFilter.allowsClick()) {
                    // A press longer than the threshold sends nothing here; its long-click
                    // callback, if any, comes from the runnable posted on ACTION_DOWN.
                    if (checkForLongClick(ev.getEventTime() - _touchDownPerformedTime)) {
                    } else {
                        // Copied through its JSON text because params is already the payload of
                        // the touch-end message above, and adding click fields to it would change
                        // that message too.
                        JSONObject paramsClone = new JSONObject(params.toString());
                        paramsClone.put("callback", onClick);
                        paramsClone.put("x", x).put("y", y).put("inside", inside).put("index", _indexAtListView);
                        Object tagObect = getTag();
                        if (tagObect != null)
                            paramsClone.put("tag", tagObect.toString());

                        if (this._nativeStateHandleEnabled)
                            paramsClone.put("nativeStateHandleEnabled", true);

                        // From here clicks on every button are refused until onClickHandleDone or
                        // the restore timeout.
                        RepeatedClickFilter.onClickHandleStarted(this);

                        paramsClone.put("hash", getActivityHash());
                        mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(DrawingHandler.DRAWING_CALLBACK, paramsClone));
                    }
                }
                // Reset on every release, whether or not a click was sent.
                clickStarted = false;
                MultipleClickFilter.onClickActionFinished();
                return false;

            } else if (ev.getAction() == MotionEvent.ACTION_CANCEL || (ev.getAction() == MotionEvent.ACTION_MOVE && !inside)) {
                onMouseOut();
                params.put("callback", onMouseOut);
                params.put("hash", getActivityHash());
                mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(DrawingHandler.DRAWING_CALLBACK, params));
                clickStarted = false;
                MultipleClickFilter.onClickActionFinished();
                return false;
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
                params.put("callback", onMouseMove);
                params.put("hash", getActivityHash());
                mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(DrawingHandler.DRAWING_CALLBACK, params));
                return true;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Other actions, and any JSONException above, fall through to the default dispatch.
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Returns true when the touch lasted longer than the long click threshold, in which case no click callback is sent.
     */
    private boolean checkForLongClick(long clickDuration) {
        if (longClickThreshold == 0)
            longClickThreshold = ViewConfiguration.getLongPressTimeout();
        // Example: threshold 500 ms and a 600 ms touch give 500 - 600 < 0, a long click; a touch
        // of exactly 500 ms gives 0 and still counts as a click.
        if ((longClickThreshold - clickDuration) < 0) {
            return true;
        }
        return false;
    }

    /**
     * Static, so one handled click blocks clicks on all buttons at once.
     */
    private static class RepeatedClickFilter {
        private static boolean _clickHandled = true;
        private static int RESTORE_CLICKABLILITY_TIMEOUT = 1000;
        private static RestoreClickabilityRunnable restoreClickabilityRunnable;
        static boolean allowsClick() {
            return _clickHandled;
        }
        static void onClickHandleDone() {
            _clickHandled = true;
            disableRestoreClickabilityRunnable();
        }
        static void onClickHandleStarted(Button buttonInHandle){
            _clickHandled = false;
            postRestoreClickabilityRunnable(buttonInHandle.mAPI.mHandler);
        }

        private static void postRestoreClickabilityRunnable(Handler handler){
            // Only one restore timer is pending at a time; starting another click while one is
            // pending does not push the timeout back.
            if(restoreClickabilityRunnable == null){
                restoreClickabilityRunnable = new RestoreClickabilityRunnable();
                handler.postDelayed(restoreClickabilityRunnable, RESTORE_CLICKABLILITY_TIMEOUT);
            }
        }
        private static void disableRestoreClickabilityRunnable(){
            // The posted runnable stays queued on the handler; it is flagged so that its later run
            // does nothing.
            if(restoreClickabilityRunnable != null){
                restoreClickabilityRunnable.cancel();
                restoreClickabilityRunnable = null;
            }
        }

        private static class RestoreClickabilityRunnable implements Runnable{
            private boolean isCancelled = false;
            public void cancel(){
                isCancelled = true;
            }
            @Override
            public void run() {
                if(!isCancelled){
                    Log.i("Allatra", "Restoring clickability, the app must have crashed");
                    RepeatedClickFilter.onClickHandleDone();
                }
            }
        };
    }

    /**
     * Filters touches on two or more buttons at once: when a second button is pressed while another one is down,
     * both clicks are cancelled.
     * <p/>
     * The key assumption of this class is that finger (or mouse) can be only on one UI Element
     */
    private static class MultipleClickFilter {
        /**
         * The single button currently pressed, or null; shared by all buttons.
         */
        private static Button _buttonDown;
        static void onClickActionStarted(Button currentlyClickedButton) {
            if (_buttonDown != null) {
                // cancelClick sends each button's onCancel callback and clears its clickStarted,
                // so neither press can click or long-click.
                _buttonDown.cancelClick();
                _buttonDown = null;
                currentlyClickedButton.cancelClick();
            }
            else
                _buttonDown = currentlyClickedButton;
        }
        static void onClickActionFinished() {
            _buttonDown = null;
        }
    }

    /**
     * Sends the onCancel callback without touching the background state.
     */
    private void cancelClick() {
        try {
            clickStarted = false;
            JSONObject params = new JSONObject();
            params.put("callback", onCancel);
            params.put("hash", getActivityHash());
            mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(DrawingHandler.DRAWING_CALLBACK, params));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called once a click callback has been handled, re-enabling clicks on all buttons and
     * disarming the restore timer.
     */
    static void onClickHandleDone(){
        RepeatedClickFilter.onClickHandleDone();
    }
}
