/*
 * Adds snapping to a vertical or horizontal scroll view. It inflates a container into the view to
 * hold content and listens to the view's touches: a press records the start offset and time, and
 * after release it polls the offset every 100 ms until it stops, then snaps to the nearest magnet
 * point. Each animated scroll also ends in that snap, guarded by isSticking so a snap does not
 * snap again. Magnet values are kept as DimensionUnit and converted to pixels against the view's
 * size whenever the size or magnet changes. While scrolling is disabled, drags are swallowed but
 * plain taps still pass.
 */
package com.allatra.libui.views.scroll;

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

import com.allatra.libui.R;
import com.allatra.libui.utils.AnimationUtils;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.framelayout.PercentFrameLayout;
import com.allatra.libui.views.view.DimensionUnit;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action0;

class ScrollHelper implements View.OnTouchListener {
    private static final long SCROLL_DURATION = 300L;
    private static final long CHECK_DELAY = 100L;
    private final String scrollMode;

    /**
     * Set before a snap animation starts; the scroll end that animation triggers clears it and
     * returns without snapping again.
     */
    private boolean isSticking;

    private int startPosition;

    private long startTS;

    private boolean isScrollEnabled = true;

    /**
     * Pixel offset inside the viewport where a chosen point should land; null until a magnet is
     * configured.
     */
    private Float scrollMagnet;

    private List<Float> magnetPoints;

    private int mPositionX;

    private int mPositionY;

    /**
     * Scroll offset at the previous poll after release, compared with the current one to tell that
     * scrolling has stopped.
     */
    private int initialPosition;

    /**
     * One-shot action run and cleared on the next size change; holds a scrollTo requested before
     * layout.
     */
    private Action0 onMeasured;

    private ScrollMagnet rawMagnet;

    /**
     * Index snapped to last time; a quick gesture that would land on it again moves one point
     * further instead.
     */
    private int lastStickedIndex = -1;

    private final View scrollView;

    private final PercentFrameLayout container;

    ScrollHelper(final View scrollView, AttributeSet attrs, String mode) {
        this.scrollView = scrollView;
        this.scrollMode = mode;

        LayoutInflater.from(getContext()).inflate(R.layout.scroll, (android.view.ViewGroup) scrollView, true);
        container = (PercentFrameLayout) scrollView.findViewById(R.id.container);

        // onTouch always returns false, so the scroll view still handles every event.
        this.scrollView.setOnTouchListener(this);

        if (attrs != null) {
            applyAttrs(attrs);
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                onScrollStart();
                break;
            case MotionEvent.ACTION_UP:
                initialPosition = isVertical() ? scrollView.getScrollY() : scrollView.getScrollX();
                scrollView.postDelayed(this::checkIsScrollEnd, CHECK_DELAY);
        }

        return false;
    }

    void setLayoutParams(ViewGroup.LayoutParams params) {
        // The container must use FrameLayout params for this cast; only width and height are
        // copied.
        FrameLayout.LayoutParams origin = (FrameLayout.LayoutParams) container.getLayoutParams();
        origin.width = params.width;
        origin.height = params.height;
        container.setLayoutParams(origin);
    }

    void onSizeChanged(int w, int h, int oldw, int oldh) {
        recalcMagnet(isVertical() ? h : w);

        if (onMeasured == null) {
            return;
        }

        onMeasured.call();
        onMeasured = null;
    }

    void setScrollEnabled(boolean scrollEnabled) {
        isScrollEnabled = scrollEnabled;
    }

    /**
     * Returns true to consume the event. Example: while disabled, a press then a release at the
     * same point both return false, so a click still reaches children, while any move is consumed
     * and a release after moving clears the pressed state.
     */
    boolean dispatchTouchEventForNestedScrollView(MotionEvent ev) {
        if (isScrollEnabled) {
            return false;
        }

        int actionMasked = ev.getActionMasked() & MotionEvent.ACTION_MASK;
        if (actionMasked == MotionEvent.ACTION_DOWN) {
            mPositionX = (int) ev.getX();
            mPositionY = (int) ev.getY();
            return false;
        } else if (actionMasked == MotionEvent.ACTION_MOVE) {
            return true;
        } else if (actionMasked == MotionEvent.ACTION_UP) {
            int dpX = (int) ev.getX() - mPositionX;
            int dpY = (int) ev.getY() - mPositionY;

            if (dpX == 0 && dpY == 0) {
                return false;
            }

            scrollView.setPressed(false);
            scrollView.invalidate();
            return true;
        }

        return false;
    }

    void setScrollMagnet(ScrollMagnet scrollMagnetObj) {
        mergeScrollMagnet(scrollMagnetObj);
        // Before layout the size is 0; onSizeChanged recomputes from the measured size.
        recalcMagnet(isVertical() ? scrollView.getHeight() : scrollView.getWidth());
    }

    void addView(View child) {
        container.addView(child);
    }

    void removeView(View view) {
        container.removeView(view);
    }

    /**
     * The first value is resolved against the width and becomes x, the second against the height
     * and becomes y. Before layout only the latest request is kept, to run once onSizeChanged
     * fires.
     */
    void scrollTo(DimensionUnit vNumber, DimensionUnit hNumber) {
        if (!UIUtils.isViewLayouted(scrollView)) {
            onMeasured = () -> scrollTo(vNumber, hNumber);
            return;
        }

        int width = scrollView.getWidth();
        int height = scrollView.getHeight();

        scrollTo((int) vNumber.getSizeInPixel(getContext(), width), (int) hNumber.getSizeInPixel(getContext(), height),
                SCROLL_DURATION);
    }

    /**
     * Only the mode's axis is animated and the other coordinate is ignored; the end listener runs
     * the snap check.
     */
    void scrollTo(int x, int y, long scrollDuration) {
        Animator a;
        if (isVertical()) {
            a = AnimationUtils.scrollYAnimation(scrollView, scrollView.getScrollY(), y, scrollDuration);
        } else {
            a = AnimationUtils.scrollXAnimation(scrollView, scrollView.getScrollX(), x, scrollDuration);
        }

        a.addListener(new AnimatorListenerAdapter() {
            public void onAnimationEnd(Animator animator) {
                onScrollEnd();
            }
        });

        a.start();
    }

    Context getContext() {
        return scrollView.getContext();
    }

    private void applyAttrs(AttributeSet attrs) {
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.MagnetScrollView);
        // 50F is passed as the fallback when the attribute is missing; a zero resource id means no
        // points array was given.
        DimensionUnit scrollMagnet = UIUtils.parseFromAttrs(ta, R.styleable.MagnetScrollView_scrollMagnet, 50F);
        int magnetPointsId = ta.getResourceId(R.styleable.MagnetScrollView_magnetPoints, 0);

        rawMagnet = new ScrollMagnet();
        rawMagnet.points = new ArrayList<>();
        if (magnetPointsId != 0) {
            String[] points = getContext().getResources().getStringArray(magnetPointsId);

            for (String point : points) {
                rawMagnet.points.add(new DimensionUnit(point));
            }
        }
        rawMagnet.magnet = scrollMagnet;
        ta.recycle();
    }

    private void mergeScrollMagnet(ScrollMagnet scrollMagnetObj) {
        if (rawMagnet == null) {
            // The first magnet without XML attributes is kept as the same object. If it has no
            // points, the magnet is reset to 50 and points emptied. A missing magnet defaults to 50.
            rawMagnet = scrollMagnetObj;

            if (rawMagnet.magnet == null) {
                rawMagnet.magnet = new DimensionUnit(50F);
            }

            if (rawMagnet.points == null) {
                rawMagnet.magnet = new DimensionUnit(50F);
                rawMagnet.points = new ArrayList<>();
            }
            return;
        }

        if (scrollMagnetObj == null) {
            return;
        }

        // Later calls only override the parts present, and points are copied into a new list.
        if (scrollMagnetObj.magnet != null) {
            rawMagnet.magnet = scrollMagnetObj.magnet;
        }

        if (scrollMagnetObj.points != null) {
            rawMagnet.points = new ArrayList<>(scrollMagnetObj.points);
        }
    }


    /**
     * Points and magnet are resolved against the viewport size along the scroll axis, the view's
     * height or width.
     */
    private void recalcMagnet(int scrollSize) {
        if (rawMagnet == null) {
            scrollMagnet = null;
            return;
        }

        DimensionUnit rawMagnetValue = rawMagnet.magnet;
        scrollMagnet = rawMagnetValue.getSizeInPixel(scrollView.getContext(), scrollSize);

        magnetPoints = new ArrayList<>(rawMagnet.points.size());

        for (DimensionUnit o : rawMagnet.points) {
            magnetPoints.add(o.getSizeInPixel(scrollView.getContext(), scrollSize));
        }
    }

    private boolean isVertical() {
        return scrollMode.equals("vertical");
    }

    private void onScrollStart() {
        startPosition = isVertical() ? scrollView.getScrollY() : scrollView.getScrollX();
        startTS = System.currentTimeMillis();
    }

    private void onScrollEnd() {
        boolean isVertical = isVertical();
        // Content size along the axis, used to cap the snap target.
        int scrollSize = isVertical ? container.getHeight() : container.getWidth();
        int currentPosition = isVertical ? scrollView.getScrollY() : scrollView.getScrollX();
        int scrollDiff = currentPosition - startPosition;
        long scrollDurationMillisecond = System.currentTimeMillis() - startTS;

        stickScroll(scrollSize, currentPosition, scrollDiff, scrollDurationMillisecond, false);
    }

    /**
     * Example: released at offset 400, the offset reads 520 after 100 ms so it polls again, then
     * 520 again, so the scroll has stopped and the snap runs.
     */
    private void checkIsScrollEnd() {
        int currentPosition = isVertical() ? scrollView.getScrollY() : scrollView.getScrollX();

        if (initialPosition - currentPosition == 0) { //has stopped
            onScrollEnd();
        } else {
            initialPosition = currentPosition;
            scrollView.postDelayed(this::checkIsScrollEnd, CHECK_DELAY);
        }
    }

    /**
     * Chooses the point closest to the magnet line, the content coordinate at currentPosition +
     * scrollMagnet, skipping points whose target point - scrollMagnet would be negative; if all
     * are skipped index 0 is used. Example: magnet 50, points 0, 500, 1000 and offset 400 give a
     * line at 450; 0 is skipped since 0 - 50 < 0, 500 is 50 away and wins, and the target offset
     * is 450.
     */
    private void stickScroll(int scrollSize, int currentPosition, int scrollDiff, long scrollDurationMillisecond,
                             boolean isSticky) {
        if (scrollMagnet == null || magnetPoints == null || magnetPoints.isEmpty()) {
            return;
        }

        if (isSticking) {
            isSticking = false;
            return;
        }

        int diffValue = 0;
        float min = Integer.MAX_VALUE;
        float currentWindowsValue = currentPosition + scrollMagnet;
        for (int i = 0; i < magnetPoints.size(); i++) {
            float magnetPoint = magnetPoints.get(i);
            float diff = magnetPoint - currentWindowsValue;
            boolean isLessMagnet = Math.abs(diff) < Math.abs(min);
            boolean isEmpty = currentWindowsValue - scrollMagnet + diff < 0;

            if (isLessMagnet && !isEmpty) {
                diffValue = i;
                min = diff;
            }
        }

        if (scrollDurationMillisecond > 0) {
            // A gesture under 700 ms from the press that would land on the last snapped point
            // steps one index in its direction, within the list: from index 1 with scrollDiff > 0
            // it goes to index 2, target 950 in the example above.
            if (scrollDurationMillisecond < 700 && diffValue == lastStickedIndex) {
                if (scrollDiff < 0 && diffValue > 0) {
                    diffValue--;
                } else if (scrollDiff > 0 && diffValue < magnetPoints.size() - 1) {
                    diffValue++;
                }
            }
        }

        lastStickedIndex = diffValue;
        float diff = magnetPoints.get(diffValue) - scrollMagnet;
        // The target is capped at the content size.
        diff = diff > scrollSize ? scrollSize : diff;
        int x = 0;
        int y = 0;

        if (isVertical()) {
            y = (int) diff;
        } else {
            x = (int) diff;
        }

        isSticking = true;
        // 150 ms for the snap animation, or 0 when isSticky is set.
        scrollTo(x, y, isSticky ? 0L : 150L);
    }
}
