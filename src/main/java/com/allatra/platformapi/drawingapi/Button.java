/*
 * Turns touch events on an image into JSON callback messages posted to mAPI.mHandler as message
 * 4005, each carrying x, y, an inside flag and the callback id configured through modify. A down
 * event starts a press and may schedule a long click; an up event sends onTouchEnd and, if the
 * press is still active, was not long and no earlier click awaits acknowledgement, an onClick
 * message. Two static filters share state across every Button: MultipleClickFilter cancels both
 * presses when a second button goes down, and RepeatedClickFilter blocks clicks until
 * onClickHandleDone is called or a timeout restores them. With native state handling on, press and
 * release swap the background image URL.
 */
package com.allatra.platformapi.drawingapi;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Button built on top of Image, forwarding its touch events as callbacks.
 *
 */
@SuppressLint("ViewConstructor")
public class Button extends Image implements Clickable, IBackground {

    /**
     * Indexed by ACTIVE, HOVER, PRESSED and DISABLED; modify fills it by position from the "urls"
     * array.
     */
    private String[] _stateUrls = new String[4];

    private int ACTIVE = 0;
    private int HOVER = 1;
    private int PRESSED = 2;
    private int DISABLED = 3;

    /**
     * When true, press and release swap the background URL, and the click message carries
     * nativeStateHandleEnabled.
     */
    private boolean _nativeStateHandleEnabled = false;

    /**
     * Set via setBackgroundImage; until then setState changes nothing.
     */
    private Image _background = null;
    private int _indexAtListView = 0;

    /**
     * Callback ids sent as the "callback" value of each message; they stay 0 until modify sets
     * them.
     */
    private int onClick;
    private int onLongClick;
    /**
     * In milliseconds; 0 means the system long-press timeout, filled in lazily on first use.
     */
    private int longClickThreshold;
    private int onMouseDown;
    private int onTouchEnd;
    private int onMouseMove;
    private int onMouseOut;
    private int onCancel;
    /**
     * Event time of the latest down event; it is used both to measure press length and to tell a
     * scheduled long click which press it belongs to.
     */
    private long _touchDownPerformedTime = 0;
    /**
     * True from a down event until up, cancel, leaving the bounds, a fired long click or
     * cancelClick.
     */
    private boolean clickStarted = false;

    /**
     * Checks whether the click or longClick callbacks should be performed,
     * never forwards more than one onClick event and filters repeated events
     *
     */
    private static class RepeatedClickFilter {
        /**
         * At most one pending restore runnable exists at a time.
         */
        private static RestoreClickabilityRunnable restoreClickabilityRunnable;

        private static int RESTORE_CLICKABLILITY_TIMEOUT = 1000;
        /**
         * Static, so one unacknowledged click blocks clicks on every Button.
         */
        private static boolean _clickHandled = true;

        static boolean allowsClick() {
            return _clickHandled;
        }

        static void onClickHandleDone() {
            _clickHandled = true;
            disableRestoreClickabilityRunnable();
        }

        static void onClickHandleStarted(Button forButton) {
            _clickHandled = false;
            postRestoreClickabilityRunnable(forButton.mAPI.mHandler);
        }

        /**
         * Restores clickability after a timeout in case the onClickHandleDone call never arrives, for example when the main app crashes
         */
        private static void postRestoreClickabilityRunnable(Handler runOn) {
            // A runnable that is already pending is not reposted, so the timeout counts from the
            // first unacknowledged click.
            if (restoreClickabilityRunnable == null) {
                restoreClickabilityRunnable = new RestoreClickabilityRunnable();
                runOn.postDelayed(restoreClickabilityRunnable, RESTORE_CLICKABLILITY_TIMEOUT);
            }
        }

        private static void disableRestoreClickabilityRunnable() {
            if (restoreClickabilityRunnable != null) {
                // The Handler still runs the posted runnable, but the cancel flag turns that run
                // into a no-op.
                restoreClickabilityRunnable.cancel();
                restoreClickabilityRunnable = null;
            }
        }

        private static class RestoreClickabilityRunnable implements Runnable {
            private boolean isCancelled = false;

            public void cancel() {
                isCancelled = true;
            }

            @Override
            public void run() {
                if (!isCancelled) {
                    Log.i("Allatra", "Restoring clickability, the app must have crashed");
                    onClickHandleDone();
                }
            }
        }
    }

    /** only one button can be in click mode at a time */
    private static class MultipleClickFilter {
        private static Button _buttonDown;

        /**
         * When another button is already down, both presses are cancelled and none is tracked, so
         * neither can produce a click or long click.
         */
        static void onClickActionStarted(Button withButton) {
            if (_buttonDown != null) {
                _buttonDown.cancelClick();

                _buttonDown = null;
                withButton.cancelClick();
            } else {
                _buttonDown = withButton;
            }
        }

        static void onClickActionFinished() {
            _buttonDown = null;
        }
    }

    /**
     * Clearing clickStarted stops the pending long click and the next up event from firing; the
     * owner is told through onCancel.
     */
    private void cancelClick() {
        try {
            clickStarted = false;
            JSONObject cancelObject = new JSONObject();
            cancelObject.put("callback", onCancel);

            mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(4005, cancelObject));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Config is applied through modify only when recursive is false, as in the public constructor.
     */
    protected Button(DrawingAPI api, ViewGroup parent, JSONObject config, boolean recursive) throws JSONException {
        super(api, parent, config, true);

        if (!recursive) {
            modify(config);
        }
    }

    public Button(DrawingAPI api, ViewGroup parent, JSONObject config) throws JSONException {
        this(api, parent, config, false);
    }

    /**
     * A state with no configured URL passes null to setUrl.
     */
    private void setState(int state) {
        String url = _stateUrls[state];
        if (_background != null) {
            _background.setUrl(url);
        }
    }

    @Override
    public void setBackgroundImage(Image image) {
        _background = image;
        // The background is made non-clickable, so clicks on it are not handled by the image
        // itself.
        _background.setClickable(false);
    }

    @Override
    public void setIndexAtListView(int index) {
        _indexAtListView = index;
    }

    @Override
    public void modify(JSONObject config) throws JSONException {

        // Every key is optional and absent keys keep their earlier values, so modify can be called
        // again for partial updates.
        super.modify(config);

        if (config.has("onClick")) {
            this.onClick = config.getInt("onClick");
        }

        if (config.has("onLongClick")) {
            this.onLongClick = config.getInt("onLongClick");
        }

        if (config.has("longClickThreshold")) {
            this.longClickThreshold = config.getInt("longClickThreshold");
        }

        if (config.has("onMouseDown")) {
            this.onMouseDown = config.getInt("onMouseDown");
        }

        if (config.has("onTouchEnd")) {
            this.onTouchEnd = config.getInt("onTouchEnd");
        }

        if (config.has("onMouseMove")) {
            this.onMouseMove = config.getInt("onMouseMove");
        }

        if (config.has("onMouseOut")) {
            this.onMouseOut = config.getInt("onMouseOut");
        }
        if (config.has("onCancel")) {
            this.onCancel = config.getInt("onCancel");
        }

        if (config.has("nativeStateHandle")) {
            this._nativeStateHandleEnabled = config.getBoolean("nativeStateHandle");
        }

        // Entries map in order to ACTIVE, HOVER, PRESSED and DISABLED; positions beyond the
        // array's length keep their earlier URLs.
        if (config.has("urls")) {
            JSONArray array = config.getJSONArray("urls");
            for (int i = 0; i < array.length(); i++) {
                _stateUrls[i] = array.getString(i);
            }
        }
    }

    /**
     * Empty hook; the click itself is reported by dispatchTouchEvent.
     */
    protected void onClick() {
        return;
    }

    protected void onMouseDown() {
        if (_nativeStateHandleEnabled) {
            setState(PRESSED);
        }
        return;
    }

    protected void onMouseUp() {
        if (_nativeStateHandleEnabled) {
            setState(ACTIVE);
        }
        return;
    }

    protected void onMouseOut() {
        if (_nativeStateHandleEnabled) {
            setState(ACTIVE);
        }
        return;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        try {
            float x = event.getX();
            float y = event.getY();

            boolean inside = true;

            // the touch is inside when it lies within the layout bounds
            if (event.getX() > getLayoutParams().width || event.getY() > getLayoutParams().height || event.getX() < 0 || event.getY() < 0) {
                inside = false;
            }

            JSONObject touchEventObject = new JSONObject();

            touchEventObject.put("x", x).put("y", y).put("inside", inside);

            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                if (inside) {
                    onMouseDown();
                }

                // Recorded before scheduling, so the long-click runnable can compare against it.
                _touchDownPerformedTime = event.getEventTime();
                clickStarted = true;

                touchEventObject.put("callback", onMouseDown);

                mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(4005, touchEventObject));

                // Called after clickStarted is set, so a cancel here clears it again.
                MultipleClickFilter.onClickActionStarted(this);

                // A long click is scheduled only for a positive callback id.
                if (this.onLongClick > 0) {
                    if (this.longClickThreshold == 0) {
                        this.longClickThreshold = ViewConfiguration.getLongPressTimeout();
                    }
                    // Captured per press: down at 1000 with threshold 500 runs the check at 1500,
                    // which fires only if the press is still active and no later down has changed
                    // the stored time.
                    final long downTime = _touchDownPerformedTime;
                    mAPI.mHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (clickStarted && _touchDownPerformedTime == downTime) {
                                try {
                                    JSONObject longClickObject = new JSONObject();
                                    longClickObject.put("callback", onLongClick);

                                    mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(
                                            4005, longClickObject));
                                    clickStarted = false;
                                    MultipleClickFilter.onClickActionFinished();
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }, this.longClickThreshold);
                }
                // Returning true keeps this view receiving the rest of the gesture.
                return true;

            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                // onTouchEnd is sent only when the release is inside; the click below does not
                // depend on the release position.
                if (inside) {
                    onMouseUp();
                    touchEventObject.put("callback", onTouchEnd);

                    mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(4005, touchEventObject));
                }
                if (clickStarted && RepeatedClickFilter.allowsClick()) {
                    // Threshold 500 with down at 1000: release at 1400 gives 500 - 400 = 100,
                    // which is a click; release at 1600 gives -100, which counts as long and sends
                    // no click.
                    if (!checkForLongClick(event.getEventTime() - this._touchDownPerformedTime)) {
                        // The message already sent holds touchEventObject, so a copy is made
                        // before its callback is overwritten.
                        JSONObject clickObject = new JSONObject(touchEventObject.toString());

                        clickObject.put("callback", onClick);
                        clickObject.put("x", x).put("y", y).put("inside", inside).put("index", _indexAtListView);
                        Object tag = getTag();
                        if (tag != null) {
                            clickObject.put("tag", tag.toString());
                        }
                        if (_nativeStateHandleEnabled) {
                            clickObject.put("nativeStateHandleEnabled", true);
                        }

                        // Marked before sending, so further clicks stay blocked until
                        // onClickHandleDone or the timeout.
                        RepeatedClickFilter.onClickHandleStarted(this);
                        mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(4005, clickObject));
                    }
                }
                // The press ends whether or not a click was sent.
                clickStarted = false;
                MultipleClickFilter.onClickActionFinished();

                return false;
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL ||
                    (event.getAction() == MotionEvent.ACTION_MOVE && !inside)) {
                // Reached on cancel, or when a move leaves the bounds; the press ends, so the
                // later up event sends no click.
                onMouseOut();
                touchEventObject.put("callback", onMouseOut);
                mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(4005, touchEventObject));
                clickStarted = false;
                MultipleClickFilter.onClickActionFinished();

                return false;
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
                // Moves inside the bounds are forwarded without ending the press.
                touchEventObject.put("callback", onMouseMove);
                mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(4005, touchEventObject));
                return true;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Other actions, and events whose JSON building failed, go to the default dispatch.
        return super.dispatchTouchEvent(event);
    }

    /**
     * Strict comparison: a duration equal to the threshold still counts as a click.
     */
    private boolean checkForLongClick(long duration) {
        if (this.longClickThreshold == 0) {
            this.longClickThreshold = ViewConfiguration.getLongPressTimeout();
        }
        return (this.longClickThreshold - duration < 0);
    }

    /**
     * Marks the current click handling as done; call this when the click handler has finished
     */
    static void onClickHandleDone() {
        // Clears the shared block and cancels the pending restore timeout.
        RepeatedClickFilter.onClickHandleDone();
    }
}
