/*
 * Adds snap-to-point scrolling to a host scroll view along one axis, chosen by the mode string.
 * The constructor inflates an inner container into the host and listens to its touches. When the
 * finger lifts, the scroll offset is polled until it stops changing; stickScroll then picks the
 * nearest magnet point and animates to it. That animation's end re-enters onScrollEnd, and the
 * isSticking flag turns this second pass into the scroll-end event. Magnet settings are kept as
 * raw dimension units and turned into pixels whenever the host size is known, and scrolls
 * requested before layout wait for onSizeChanged.
 */
package com.allatra.ui.views.scroll;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.allatra.ui.R;
import com.allatra.ui.utils.AnimationUtils;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.framelayout.PercentFrameLayout;
import com.allatra.ui.views.view.DimensionUnit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import rx.functions.Action0;

public class ScrollHelper implements View.OnTouchListener {
    /**
     * Length of a requested scroll animation in ms; snapping uses half of it, 150 ms.
     */
    private static final long SCROLL_DURATION = 300;
    /**
     * Polling interval in ms for noticing that a fling has stopped after the finger lifts.
     */
    private static final long CHECK_DELAY = 100;

    private final View scrollView;
    private final PercentFrameLayout container;
    private final String scrollMode;
    private ScrollEventHelper eventHelper = new ScrollEventHelper();

    /**
     * Offset and wall-clock time at ACTION_DOWN; onScrollEnd derives the gesture's direction and
     * duration from them.
     */
    private int startPosition;
    private long startTS;
    /**
     * Offset seen at the previous poll, which checkIsScrollEnd compares against.
     */
    private int initialPosition;
    /**
     * Holds one scroll requested before layout; a later request replaces it, and onSizeChanged
     * runs it once and then clears it.
     */
    private Action0 onMeasured;

    private boolean isScrollEnabled = true;
    /**
     * Magnet and points as dimension units; scrollMagnet and magnetPoints hold their pixel values
     * for the current size, and a null scrollMagnet turns snapping off.
     */
    private ScrollMagnet rawMagnet;
    private Float scrollMagnet;
    private List<Float> magnetPoints;
    /**
     * True while a snap animation runs, so its end reports scroll end instead of snapping again.
     */
    private boolean isSticking;
    /**
     * Index snapped to last time; a quick repeat gesture that lands on the same index moves one
     * point further.
     */
    private int lastStickedIndex = -1;

    ScrollHelper(View scrollView, AttributeSet attrs, String scrollMode) {
        this.scrollView = scrollView;
        this.scrollMode = scrollMode;
        LayoutInflater.from(getContext()).inflate(R.layout.scroll, (ViewGroup) scrollView, true);
        container = scrollView.findViewById(R.id.container);
        scrollView.setOnTouchListener(this);

        if (attrs != null) {
            applyAttrs(attrs);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Consuming every event while disabled keeps the host from scrolling at all; otherwise
        // returning false lets it scroll normally.
        if (!isScrollEnabled) return true;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onScrollStart();
                break;
            case MotionEvent.ACTION_UP:
                // A fling can keep moving after the finger lifts, so the end is found by polling
                // rather than here.
                initialPosition = isVertical() ? scrollView.getScrollY() : scrollView.getScrollX();
                scrollView.postDelayed(this::checkIsScrollEnd, CHECK_DELAY);
                break;
        }

        return false;
    }

    void setLayoutParams(ViewGroup.LayoutParams layoutParams) {
        // Only width and height are copied; the container keeps its other layout settings.
        FrameLayout.LayoutParams containerLayoutParams = (FrameLayout.LayoutParams) container.getLayoutParams();
        containerLayoutParams.width = layoutParams.width;
        containerLayoutParams.height = layoutParams.height;
        container.setLayoutParams(containerLayoutParams);
    }

    void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Pixel values are recomputed before the pending scroll runs, so that scroll sees the new
        // size.
        recalcMagnet(isVertical() ? h : w);
        if (onMeasured == null) return;
        onMeasured.call();
        onMeasured = null;
    }

    void setScrollEnabled(boolean scrollEnabled) {
        isScrollEnabled = scrollEnabled;
    }

    void setScrollMagnet(ScrollMagnet magnet) {
        mergeScrollMagnet(magnet);
        // Before layout the size is 0; onSizeChanged recomputes from the measured size.
        recalcMagnet(isVertical() ? scrollView.getHeight() : scrollView.getWidth());
    }

    void addView(View view) {
        container.addView(view);
    }

    void removeView(View view) {
        container.removeView(view);
    }

    void scrollTo(DimensionUnit xUnit, DimensionUnit yUnit) {
        // Relative units need the host size, which is not known before layout.
        if (!UIUtils.isViewLayouted(scrollView)) {
            onMeasured = () -> scrollTo(xUnit, yUnit);
            return;
        }

        // Both are converted, but scrollTo(int, int, long) uses only the one on the scroll axis.
        int x = (int) xUnit.getSizeInPixel(getContext(), scrollView.getWidth());
        int y = (int) yUnit.getSizeInPixel(getContext(), scrollView.getHeight());
        scrollTo(x, y, SCROLL_DURATION);
    }

    void scrollTo(int x, int y, long duration) {
        Animator scrollAnim;
        if (isVertical()) {
            scrollAnim = AnimationUtils.scrollYAnimation(scrollView, scrollView.getScrollY(), y, duration);
        } else {
            scrollAnim = AnimationUtils.scrollXAnimation(scrollView, scrollView.getScrollX(), x, duration);
        }

        // Every programmatic scroll, snaps included, ends in onScrollEnd, which is how the
        // sticking pass finishes.
        scrollAnim.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                onScrollEnd();
            }
        });

        scrollAnim.start();
    }

    Context getContext() {
        return scrollView.getContext();
    }

    public ScrollEventHelper getEventHelper() {
        return eventHelper;
    }

    /**
     * Keys contentOffset, viewSize and contentSize describe the scroll axis only; the sizes are
     * measured values.
     */
    Map<String, Object> getScrollState() {
        Map<String, Object> map = new HashMap<>();

        if (isVertical()) {
            map.put("contentOffset", scrollView.getScrollY());
            map.put("viewSize", scrollView.getMeasuredHeight());
            map.put("contentSize", container.getMeasuredHeight());
        } else {
            map.put("contentOffset", scrollView.getScrollX());
            map.put("viewSize", scrollView.getMeasuredWidth());
            map.put("contentSize", container.getMeasuredWidth());
        }

        return map;
    }

    private void applyAttrs(AttributeSet attrs) {
        // The magnet defaults to 50 as parsed by parseFromAttrs; points come from a string array
        // resource, each parsed as a DimensionUnit, and with no resource the list stays empty.
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MagnetScrollView);

        DimensionUnit magnet = UIUtils.parseFromAttrs(ta, R.styleable.MagnetScrollView_scrollMagnet, 50f);
        int magnetPointsRes = ta.getResourceId(R.styleable.MagnetScrollView_magnetPoints, 0);
        rawMagnet = new ScrollMagnet();
        rawMagnet.points = new ArrayList<>();

        if (magnetPointsRes != 0) {
            for (String point : getContext().getResources().getStringArray(magnetPointsRes)) {
                rawMagnet.points.add(new DimensionUnit(point));
            }
        }

        rawMagnet.magnet = magnet;
        // Typed arrays are pooled and must be recycled once read.
        ta.recycle();
    }

    /**
     * Without an earlier magnet the given one is taken whole, a null magnet defaults to 50, and a
     * null points list resets it to magnet 50 with no points. Otherwise only non-null fields
     * replace the current ones.
     */
    private void mergeScrollMagnet(final ScrollMagnet rawMagnet) {
        if (this.rawMagnet == null) {
            this.rawMagnet = rawMagnet;

            // A missing magnet defaults to 50.
            if (this.rawMagnet.magnet == null) {
                this.rawMagnet.magnet = new DimensionUnit(50f);
            }

            if (this.rawMagnet.points == null) {
                this.rawMagnet.magnet = new DimensionUnit(50f);
                this.rawMagnet.points = new ArrayList<>();
            }
        } else {
            if (rawMagnet == null) return;

            if (rawMagnet.magnet != null) this.rawMagnet.magnet = rawMagnet.magnet;

            if (rawMagnet.points != null) this.rawMagnet.points = new ArrayList<>(rawMagnet.points);
        }
    }

    private void recalcMagnet(int sizePx) {
        // With no magnet config, stickScroll sees a null scrollMagnet and only reports scroll end.
        if (rawMagnet == null) {
            scrollMagnet = null;
            return;
        }

        DimensionUnit magnet = rawMagnet.magnet;
        // Each unit is resolved against the host size along the scroll axis, so relative values
        // follow resizes.
        scrollMagnet = magnet.getSizeInPixel(scrollView.getContext(), sizePx);
        magnetPoints = new ArrayList<>(rawMagnet.points.size());

        for (DimensionUnit point : rawMagnet.points) {
            magnetPoints.add(point.getSizeInPixel(scrollView.getContext(), sizePx));
        }
    }

    private void onScrollStart() {
        startPosition = isVertical() ? scrollView.getScrollY() : scrollView.getScrollX();
        startTS = System.currentTimeMillis();
        eventHelper.notifyScrollStart();
    }

    private void onScrollEnd() {
        boolean isVm = isVertical();
        // stickScroll uses this as the upper clamp for the target offset.
        int size = isVm ? container.getHeight() : container.getWidth();
        int position = isVm ? scrollView.getScrollY() : scrollView.getScrollX();
        int offset = position - startPosition;
        long scrollTime = System.currentTimeMillis() - startTS;
        stickScroll(size, position, offset, scrollTime, false);
    }

    private void checkIsScrollEnd() {
        int position = isVertical() ? scrollView.getScrollY() : scrollView.getScrollX();

        // An offset unchanged over one 100 ms interval means the scroll has stopped; otherwise
        // polling continues from the new offset.
        if (initialPosition - position == 0) {
            onScrollEnd();
        } else {
            initialPosition = position;
            scrollView.postDelayed(this::checkIsScrollEnd, CHECK_DELAY);
        }
    }

    private void stickScroll(int size, int position, int offset, long time, boolean isInstant) {
        if (scrollMagnet == null) {
            eventHelper.notifyScrollEnd();
            return;
        }

        if (magnetPoints == null || magnetPoints.isEmpty()) {
            eventHelper.notifyScrollEnd();
            return;
        }

        // This pass follows a snap animation: clear the flag and report the end, so each gesture
        // snaps once.
        if (isSticking) {
            isSticking = false;
            eventHelper.notifyScrollEnd();
            return;
        }

        // Picks the point nearest to position plus magnet, that is, the point that ends up magnet
        // pixels from the top or left edge. Example: magnet 50, points 0, 300, 600 and position
        // 220 give end 270 and diffs -270, 30, 330; point 0 would need offset -50 and fails the
        // sign check, so index 1 wins with target 300 - 50 = 250.
        int closestIndex = 0;
        float diff = Integer.MAX_VALUE;
        float endPosition = position + scrollMagnet;

        for (int i = 0; i < magnetPoints.size(); i++) {
            float pointDiff = magnetPoints.get(i) - endPosition;

            // The second test reduces to point minus magnet >= 0, so no point maps to a negative
            // offset; if no point passes, index 0 stays.
            if (Math.abs(pointDiff) < Math.abs(diff) && endPosition - scrollMagnet + pointDiff >= 0) {
                diff = pointDiff;
                closestIndex = i;
            }
        }

        // A short gesture (under 700 ms) that lands back on the last snapped point steps one point
        // in the drag direction, stopping at either end of the list, so quick flicks advance
        // between points.
        if (time > 0 && time < 700 && closestIndex == lastStickedIndex) {
            if (offset < 0 && closestIndex > 0) {
                closestIndex--;
            } else if (offset > 0 && closestIndex < magnetPoints.size() - 1) {
                closestIndex++;
            }
        }

        lastStickedIndex = closestIndex;

        // The target offset is clamped to the container size; in horizontal mode it is moved into
        // x.
        float y = magnetPoints.get(closestIndex) - scrollMagnet;
        float x = 0;

        if (y > size) {
            y = size;
        }

        if (!isVertical()) {
            x = y;
            y = 0;
        }

        // Set before the animation starts, so its end reaches the isSticking branch above.
        isSticking = true;
        scrollTo((int) x, (int) y, isInstant ? 0 : SCROLL_DURATION / 2);
    }

    private boolean isVertical() {
        // Any mode other than "vertical" is treated as horizontal.
        return scrollMode.equals("vertical");
    }
}
