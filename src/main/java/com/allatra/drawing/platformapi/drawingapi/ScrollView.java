/*
 * Wraps an Android vertical or horizontal scroll view built from JSON commands, and reports scroll
 * state back as DRAWING_CALLBACK messages carrying JSON through the API's handler. modify applies
 * keys such as scrollMode, scrollPosition, onScrollEndCallback and stickyScrollPositions.
 * scrollMode must already have been applied, in this or an earlier object, before the setters that
 * touch scrollView can run. A touch release starts a 100 ms poll that detects when scrolling
 * stops; onScrollEnd then either reports the position or, when sticky points are set, animates to
 * the nearest point. The finish of that animation calls onScrollEnd again, and the isSticking flag
 * makes that second pass send the report.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.content.Context;
import android.graphics.Point;
import android.os.CountDownTimer;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;

import com.allatra.drawing.DrawingHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScrollView extends View {
    private ViewGroup scrollView;
    /**
     * Holds -1 while no end callback is registered; onScrollEnd reports nothing in that state.
     */
    private int onScrollEndCallback = -1;
    private boolean flingEnabled = true;
    private boolean scrollEnabled = true;
    private boolean isVertical;
    /**
     * Last polled offset along the scroll axis, which scrollerTask compares with the current
     * offset.
     */
    private int initialPosition;
    /**
     * Position snapshot plus a "time" in milliseconds taken at gesture start; it is reset to null
     * after each report so the next gesture records a fresh start.
     */
    private JSONObject scrollStarted;
    /**
     * Snap offsets in magnet-shifted coordinates; null disables snapping.
     */
    private ArrayList<Integer> stickyScrollPoints;
    /**
     * Added to the current offset before comparing it with the points, and subtracted from the
     * chosen point before scrolling.
     */
    private int stickyScrollMagnet;

    private final int newCheck = 100;      //Ms to check if the Scroll View has finished scrolling.
    /**
     * Index of the last point snapped to, so a fast swipe that lands on the same point can be
     * pushed one step further.
     */
    private int lastStickedIndex = -1;
    /**
     * True from the start of a snap animation until the onScrollEnd that follows its finish.
     */
    private boolean isSticking = false;
    /**
     * Touch-down coordinates, used to tell a tap from a drag while scrolling is disabled.
     */
    private int mPositionX;
    private int mPositionY;

    //Polls the scroll position until it stops changing, then reports the scroll end.
    private Runnable scrollerTask = new Runnable() {
        @Override
        public void run() {
            int newPosition = isVertical ? getScrollPosition().y : getScrollPosition().x;
            // If the offset is unchanged after 100 ms, scrolling has stopped. For example,
            // readings of 340 and then 340 end the poll, while 300 and then 340 store 340 and poll
            // again.
            if(initialPosition - newPosition == 0) {
                onScrollEnd();
            } else {
                initialPosition = newPosition;
                scrollView.postDelayed(scrollerTask, newCheck);
            }
        }
    };


    ScrollView(DrawingAPI api, ViewGroup parentView, JSONObject dataObject) throws JSONException {
        super(api, parentView, dataObject, true);
        modify(dataObject);
    }

    @Override
    protected View getChildViewAt(int index) {
        // Children live in the inner FrameLayout, which is the scroll view's only child.
        return (View)((ViewGroup)scrollView.getChildAt(0)).getChildAt(index);
    }

    @Override
    protected int getChildViewCount() {
        // Returns 0 before scrollMode has created the scroll view.
        if(scrollView == null) return 0;
        return ((ViewGroup)scrollView.getChildAt(0)).getChildCount();
    }

    @Override
    protected void addChildView(View view, int index) {
        ((ViewGroup)scrollView.getChildAt(0)).addView(view, index); //add child to inner layout.
    }

    public Point getScrollPosition() {
        return new Point(scrollView.getScrollX(), scrollView.getScrollY());
    }

    public void setOnScrollEndCallback(int callback) {
        onScrollEndCallback = callback;
        // Replaces any earlier touch listener, so scrollView must already exist.
        scrollView.setOnTouchListener(new android.view.View.OnTouchListener() {
            @Override
            public boolean onTouch(android.view.View v, MotionEvent event) {
                // Records the start on touch-down, or on the first move when no start has been
                // recorded yet.
                if(event.getAction() == MotionEvent.ACTION_DOWN || (event.getAction() == MotionEvent.ACTION_MOVE && scrollStarted == null)) {
                    try {
                        scrollStarted = getScrollPositionJSON();
                        scrollStarted.put("time", System.currentTimeMillis());
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if(event.getAction() == MotionEvent.ACTION_UP) {
                    initialPosition = isVertical ? getScrollPosition().y : getScrollPosition().x;
                    // Removing pending runs first keeps only one poller running when releases come
                    // quickly.
                    scrollView.removeCallbacks(scrollerTask);
                    scrollView.postDelayed(scrollerTask, newCheck);
                }

                // Returning false leaves the touch to the scroll view's normal handling.
                return false;
            }
        });
    }
    private void onScrollEnd() {
        // With no callback, nothing is reported and no snapping is done, so any pending snap flag
        // is cleared.
        if(onScrollEndCallback == -1) {
            isSticking = false;
            return;
        }

        try {
            JSONObject json = getScrollPositionJSON();

            // Example: a start at x=100, t=1000 and an end at x=340, t=1500 give diffX 240 and
            // duration 500.
            if(scrollStarted != null) {
                json.put("diffX", json.getInt("x") - scrollStarted.getInt("x"));
                json.put("diffY", json.getInt("y") - scrollStarted.getInt("y"));
                json.put("duration", System.currentTimeMillis() - scrollStarted.getLong("time"));
                scrollStarted = null;
            }
            json.put("callback", onScrollEndCallback);
            json.put("hash", getActivityHash());
            // With sticky points set, the report is deferred to stickScroll.
            if(stickyScrollPoints != null){
                stickScroll(json,false);
            }else{
                mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(DrawingHandler.DRAWING_CALLBACK, json));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setFlingEnabled(boolean enabled){
        flingEnabled = enabled;
    }

    private JSONObject getScrollPositionJSON() {
        try {
            Point position = getScrollPosition();
            JSONObject json = new JSONObject();
            json.put("callback", onScrollEndCallback);
            json.put("x", position.x);
            json.put("y", position.y);
            // maxX and maxY are the inner layout's width and height.
            json.put("maxX", scrollView.getChildAt(0).getWidth());
            json.put("maxY", scrollView.getChildAt(0).getHeight());
            return json;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
    private void stickScroll(JSONObject json, boolean isInitialCall) throws JSONException{
        if(stickyScrollPoints==null){
            return;
        }
        // This is the pass after a snap animation finishes; it clears the flag and sends the
        // report.
        if(isSticking){
            isSticking = false;
            json.put("hash", getActivityHash());
            mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(DrawingHandler.DRAWING_CALLBACK, json));
            return;
        }
        try{
            int maxValue = json.getInt(isVertical ? "maxY" : "maxX");
            int minMagnet = Integer.MAX_VALUE;
            // Example: magnet 50, points [0,300,600] and y=220 give currentScroll 270 and diffs
            // -270, 30 and 330. Point 0 is skipped because 0-50 is negative, so index 1 is chosen
            // and the target offset is 300-50=250.
            int currentScrollIndex = 0;
            int lastScroll = stickyScrollMagnet;
            int currentScroll = (isVertical ? json.getInt("y") : json.getInt("x")) + lastScroll;
            for(int i = 0; i < stickyScrollPoints.size(); i++){
                int scrollDiff = stickyScrollPoints.get(i) - currentScroll;
                // The strict comparison keeps the earlier index when two points are equally near.
                if(Math.abs(scrollDiff) < Math.abs(minMagnet)){
                    //Skip points that would need a negative scroll position.
                    if(currentScroll-lastScroll+scrollDiff >= 0){
                        minMagnet = scrollDiff;
                        currentScrollIndex = i;
                    }
                }
            }
            //If the swipe is fast enough, scroll extra to the next point.
            if (json.has("duration") && 700 > json.getInt("duration")){
                // The extra step is taken only when the swipe took under 700 ms and ended nearest
                // the point already stuck to. It moves by the sign of the drag: diffY -80 from
                // index 1 gives index 0.
                if(currentScrollIndex == lastStickedIndex){
                    int distance = json.getInt(isVertical ? "diffY" : "diffX");
                    if(distance < 0 && currentScrollIndex > 0){
                        currentScrollIndex--;
                    }else if(distance > 0 && currentScrollIndex < stickyScrollPoints.size()-1){
                        currentScrollIndex++;
                    }
                }
            }
            lastStickedIndex = currentScrollIndex;
            int scrollTo = stickyScrollPoints.get(currentScrollIndex) - lastScroll;
            //Never scroll past the end of the scroll view.
            if(scrollTo > maxValue){
                scrollTo = maxValue;
            }
            // Set before scrolling so that the onScrollEnd called by the animation's finish takes
            // the reporting branch.
            isSticking = true;
            // The initial call jumps in 0 ms; a snap after a gesture animates over 100 ms.
            scrollTo(isVertical ? 0 : scrollTo, isVertical ? scrollTo : 0, isInitialCall ? 0 : 100);
        }catch (JSONException e){
            Log.e("Allatra", "Something wrong with sticky scroll arguments: "+e);
        }

    }
    public void setStickyScrollPositions(JSONObject args) throws JSONException {
        // An empty object turns snapping off.
        if(args.length() == 0){
            stickyScrollMagnet = 0;
            stickyScrollPoints = null;
        }else{
            stickyScrollMagnet = args.getInt("magnet");
            stickyScrollPoints = new ArrayList<>();
            JSONArray points = args.getJSONArray("points");
            for(int i = 0; i < points.length(); i++){stickyScrollPoints.add(points.getInt(i));}
            // Snaps at once to the nearest point when the points are set.
            stickScroll(getScrollPositionJSON(), true);
        }
    }
    public void scrollTo(final int x, final int y, final int millis) {
        scrollView.post(new Runnable() {
            @Override
            public void run() {
                // The start offsets are read when the posted runnable runs, not when scrollTo is
                // called.
                final int x0 = scrollView.getScrollX();
                final int y0 = scrollView.getScrollY();
                new CountDownTimer(millis, 20) {
                    public void onTick(long millisUntilFinished) {
                        // The remaining fraction falls from about 1 to 0, one tick every 20 ms.
                        // With x0=0, x=250 and millis=100, the tick with 60 ms left scrolls to
                        // 250-250*0.6=100.
                        scrollView.scrollTo((int)(x - (x - x0)*((float)millisUntilFinished/millis)), (int)(y - (y - y0)*((float)millisUntilFinished/millis)));
                    }

                    public void onFinish() {
                        scrollView.scrollTo(x, y);
                        // Every programmatic scroll, including scrollPosition from modify, ends by
                        // running the scroll-end logic.
                        onScrollEnd();
                    }

                }.start();
            }
        });
    }
    public void setScrollBarEnabled(boolean enabled)
    {
        scrollView.setHorizontalScrollBarEnabled(enabled);
        scrollView.setVerticalScrollBarEnabled(enabled);
    }

    public void setScrollEnabled(boolean isEnabled){ scrollEnabled = isEnabled; }

    private boolean dispatchTouchEventForNestedScrollView(MotionEvent event) {
        // While scrolling is enabled, events pass through untouched.
        if(scrollEnabled) return false;
        switch (event.getActionMasked() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_UP:
                // An up at exactly the down point counts as a tap and is passed on to children;
                // any movement counts as a drag and is consumed.
                if(((int)event.getX() == mPositionX) && ((int)event.getY() == mPositionY))
                    return false;

                // The consumed up never reaches the view, so its pressed state is cleared here.
                scrollView.setPressed(false);
                scrollView.invalidate();
                return true;
            case MotionEvent.ACTION_MOVE:
                // Moves are consumed so the disabled view does not scroll.
                return true;
            case MotionEvent.ACTION_DOWN:
                mPositionX = (int)event.getX();
                mPositionY = (int)event.getY();
                break;
        }
        return false;
    }


    @Override
    void modify(JSONObject dataObject) throws JSONException {
        super.modify(dataObject);

        if(dataObject.has("scrollMode")) {
            // Any mode other than "vertical" gives a horizontal scroll view.
            isVertical = dataObject.getString("scrollMode").equals("vertical");
            if(isVertical) {
               scrollView = new VerticalScrollView(mAPI.getContext());
            } else {
                scrollView = new HorizontalScrollView(mAPI.getContext());
            }

            // A fresh, empty inner layout holds the children added later.
            scrollView.addView(new FrameLayout(mAPI.getContext())); //Setup inner layout
            addView(scrollView, 0);
            Utils.setSize(scrollView, width, height);
            repositionChild(scrollView, 0, 0);
        }

        if(dataObject.has("hideScrollBar")) {
            setScrollBarEnabled(!dataObject.getBoolean("hideScrollBar"));
        }

        if(dataObject.has("scrollPosition")) {
            JSONArray arr = dataObject.getJSONArray("scrollPosition");
            // The array is [x, y, millis].
            scrollTo(arr.getInt(0), arr.getInt(1), arr.getInt(2));
        }

        if(dataObject.has("getScrollPositionCallback")) {
            JSONObject json = getScrollPositionJSON();
            // A one-shot report whose callback id replaces the end callback id in the JSON.
            json.put("callback", dataObject.getInt("getScrollPositionCallback"));
            json.put("hash", getActivityHash());
            mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(DrawingHandler.DRAWING_CALLBACK, json));
        }

        if(dataObject.has("onScrollEndCallback")) {
            setOnScrollEndCallback(dataObject.getInt("onScrollEndCallback"));
        }

        if(dataObject.has("isFlingEnabled")){
            setFlingEnabled(dataObject.getBoolean("isFlingEnabled"));
        }

        if(dataObject.has("stickyScrollPositions")){
            setStickyScrollPositions(dataObject.getJSONObject("stickyScrollPositions"));
        }

        if(dataObject.has("enabled")){
            setScrollEnabled(dataObject.getBoolean("enabled"));
        }
		// Switches the scroll view's layer type between hardware and software.
		if(dataObject.has("hardwareAcceleration")) {
            if(dataObject.getBoolean("hardwareAcceleration"))
                scrollView.setLayerType(LAYER_TYPE_HARDWARE, null);
            else
                scrollView.setLayerType(LAYER_TYPE_SOFTWARE, null);
        }
    }
    /**
     * A vertical scroll view whose fling is skipped while flinging is disabled, and which filters
     * touches while scrolling is disabled.
     */
    class VerticalScrollView extends android.widget.ScrollView {
        public VerticalScrollView(Context context) {
            super(context);
        }

        @Override
        public void fling(int velocity) {
            if (flingEnabled)
                super.fling(velocity);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            // When the filter consumes an event, the normal dispatch is skipped.
            return (dispatchTouchEventForNestedScrollView(ev) || super.dispatchTouchEvent(ev));
        }

    }

    /**
     * The horizontal counterpart, with the same fling and touch rules.
     */
    class HorizontalScrollView extends android.widget.HorizontalScrollView {
        public HorizontalScrollView(Context context) {
            super(context);
        }

        @Override
        public void fling(int velocity) {
            if (flingEnabled)
                super.fling(velocity);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent ev) {
            return (dispatchTouchEventForNestedScrollView(ev) || super.dispatchTouchEvent(ev));
        }
    }
}
