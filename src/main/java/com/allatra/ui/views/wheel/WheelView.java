/*
 * A View that draws a scrolling column of strings and changes its selection through vertical
 * drags. Drawing and touch share selectedPosition and scrollOffset, a pixel offset that can fall
 * between rows. Each move adds the finger's travel to the offset, and onDraw shifts the rows by
 * it. On release or cancel, the offset is rounded to whole rows and folded into the position, the
 * offset is reset, and SelectorHelper notifies listeners only if the index changed. The styling
 * setters just store values and invalidate, so they may be called in any order.
 */
package com.allatra.ui.views.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.view.MotionEvent;
import android.view.View;

import com.allatra.ui.views.selectors.OnSelectionChangedListener;
import com.allatra.ui.views.selectors.Selector;
import com.allatra.ui.views.selectors.SelectorHelper;
import com.allatra.ui.views.view.DimensionUnit;

import java.util.ArrayList;
import java.util.List;

/**
 * Wheel picker: the values stand in a vertical column, the selected one in the middle row. Dragging
 * turns the wheel; on release it settles on the nearest value and reports it to the selection
 * listeners as (index, value).
 */
public class WheelView extends View implements Selector {
    private final SelectorHelper selectorHelper = new SelectorHelper();
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * The wheel keeps its own copy of the strings, so later changes to the list passed in do not
     * affect it.
     */
    private List<String> data = new ArrayList<>();
    private int selectedPosition;
    private int visibleItemCount = 5;
    private int itemAlign;
    private boolean hasIndicator;
    private int indicatorColor = Color.GRAY;
    private DimensionUnit indicatorSize = new DimensionUnit(1f, "px");
    private boolean hasCurtain;
    /**
     * ARGB colour with alpha 0x20 over black, giving a faint dark band behind the middle row.
     */
    private int curtainColor = 0x20000000;
    private boolean isAtmospheric;
    private boolean isCurved;
    private boolean isCyclic;
    private int itemTextColor = Color.DKGRAY;
    private int selectedItemTextColor = Color.BLACK;
    private DimensionUnit itemTextSize;

    /**
     * Pixels dragged since the last settle. A positive value means a downward drag, which brings
     * earlier items toward the middle.
     */
    private float scrollOffset;
    private float lastTouchY;

    public WheelView(Context context) {
        super(context);
        textPaint.setTextSize(18 * getResources().getDisplayMetrics().scaledDensity);
    }

    public void setData(List<String> data) {
        this.data = new ArrayList<>(data);
        // Clamps the kept position into the new range. For an empty list, size - 1 is -1, and
        // max(0, ...) leaves 0.
        selectedPosition = Math.max(0, Math.min(selectedPosition, this.data.size() - 1));
        invalidate();
    }

    public void setSelectedItemPosition(int position) {
        if (data.isEmpty()) return;
        // Clears any drag offset so the chosen row is drawn exactly centred. Listeners are not
        // notified here; only a finished drag notifies them.
        selectedPosition = normalize(position);
        scrollOffset = 0;
        invalidate();
    }

    public int getSelectedItemPosition() {
        return selectedPosition;
    }

    /** 0 centre, 1 left, 2 right. */
    public void setItemAlign(int align) {
        itemAlign = align;
        invalidate();
    }

    public void setIndicator(boolean hasIndicator) {
        this.hasIndicator = hasIndicator;
        invalidate();
    }

    public void setIndicatorSize(DimensionUnit size) {
        indicatorSize = size;
        invalidate();
    }

    public void setIndicatorColor(int color) {
        indicatorColor = color;
        invalidate();
    }

    public void setItemTextSize(DimensionUnit size) {
        itemTextSize = size;
        requestLayout();
        invalidate();
    }

    public void setItemTextColor(int color) {
        itemTextColor = color;
        invalidate();
    }

    public void setSelectedItemTextColor(int color) {
        selectedItemTextColor = color;
        invalidate();
    }

    public void setVisibleItemCount(int count) {
        // The count is at least one, since itemHeight divides the height by it.
        visibleItemCount = Math.max(1, count);
        invalidate();
    }

    public void setAtmospheric(boolean atmospheric) {
        isAtmospheric = atmospheric;
        invalidate();
    }

    public void setCurved(boolean curved) {
        isCurved = curved;
        invalidate();
    }

    public void setCyclic(boolean cyclic) {
        isCyclic = cyclic;
        invalidate();
    }

    public void setCurtain(boolean hasCurtain) {
        this.hasCurtain = hasCurtain;
        invalidate();
    }

    public void setCurtainColor(int color) {
        curtainColor = color;
        invalidate();
    }

    public void setTypeface(Typeface typeface) {
        textPaint.setTypeface(typeface);
        invalidate();
    }

    @Override
    public void addSelectionListener(OnSelectionChangedListener listener) {
        selectorHelper.addSelectionListener(listener);
    }

    @Override
    public void removeSelectionListener(OnSelectionChangedListener listener) {
        selectorHelper.removeSelectionListener(listener);
    }

    @Override
    public void clearListeners() {
        selectorHelper.clearListeners();
    }

    private float itemHeight() {
        // Before layout the height is 0, so two text heights are used as a fallback instead of
        // dividing.
        return getHeight() > 0 ? getHeight() / (float) visibleItemCount : textPaint.getTextSize() * 2;
    }

    private int normalize(int position) {
        int size = data.size();
        // A cyclic wheel wraps both ways: with size 5, position -1 gives 4 and position 7 gives 2.
        // Otherwise the position is clamped to the ends. The data must not be empty, because the
        // cyclic branch would then divide by zero; every caller returns early on empty data.
        if (isCyclic) return ((position % size) + size) % size;
        return Math.max(0, Math.min(position, size - 1));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // When a size is set, the text size is resolved against the view height on every frame;
        // otherwise the constructor's 18sp stays.
        if (itemTextSize != null) textPaint.setTextSize(itemTextSize.getSizeInPixel(getContext(), getHeight()));
        float itemHeight = itemHeight();
        float centerY = getHeight() / 2f;
        if (hasCurtain) {
            paint.setColor(curtainColor);
            canvas.drawRect(0, centerY - itemHeight / 2, getWidth(), centerY + itemHeight / 2, paint);
        }
        if (hasIndicator) {
            paint.setColor(indicatorColor);
            float size = indicatorSize.getSizeInPixel(getContext(), getHeight());
            canvas.drawRect(0, centerY - itemHeight / 2 - size, getWidth(), centerY - itemHeight / 2, paint);
            canvas.drawRect(0, centerY + itemHeight / 2, getWidth(), centerY + itemHeight / 2 + size, paint);
        }
        if (data.isEmpty()) return;
        // One extra row is drawn on each side, so rows that are only partly scrolled into view are
        // drawn too.
        int half = visibleItemCount / 2 + 1;
        // Whole rows dragged, truncated toward zero, and the remainder shifts the rows between
        // slots. With itemHeight 40 and offset 90, shift is 2 and the rows move down 10 px, so the
        // item two before the selection sits just below the centre.
        int shift = (int) (scrollOffset / itemHeight);
        for (int i = -half; i <= half; i++) {
            int position = selectedPosition - shift + i;
            // A non-cyclic wheel leaves blank rows past either end instead of wrapping.
            if (!isCyclic && (position < 0 || position >= data.size())) continue;
            float y = centerY + i * itemHeight + (scrollOffset - shift * itemHeight);
            // Normalised distance from the centre, from 0 at the middle toward 1 at the edges. The
            // +1 keeps the divisor non-zero when the height is 0.
            float distance = Math.min(1f, Math.abs(y - centerY) / (getHeight() / 2f + 1));
            // The selected colour is used only for the centre slot, and only while it is within
            // half a row of the middle.
            textPaint.setColor(i == 0 && Math.abs(y - centerY) < itemHeight / 2 ? selectedItemTextColor : itemTextColor);
            // Fades rows to 20% opacity at the edges. setColor above restores each colour's own
            // alpha on every row, so no fade carries over from one row to the next.
            if (isAtmospheric) textPaint.setAlpha((int) (255 * (1 - distance * 0.8f)));
            canvas.save();
            // Squashes each row vertically about its own centre y by the cosine, down to about
            // 0.14 at distance 1, for a drum look. The save and restore keep the scale to this
            // row.
            if (isCurved) canvas.scale(1f, (float) Math.cos(distance * Math.PI / 2.2), getWidth() / 2f, y);
            String text = data.get(normalize(position));
            float x;
            if (itemAlign == 1) {
                textPaint.setTextAlign(Paint.Align.LEFT);
                x = getPaddingLeft();
            } else if (itemAlign == 2) {
                textPaint.setTextAlign(Paint.Align.RIGHT);
                x = getWidth() - getPaddingRight();
            } else {
                textPaint.setTextAlign(Paint.Align.CENTER);
                x = getWidth() / 2f;
            }
            // Moves the baseline by half of ascent plus descent, so the text is centred vertically
            // on y.
            canvas.drawText(text, x, y - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
            canvas.restore();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || data.isEmpty()) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                // Stops parent views from taking over the gesture once the drag starts.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                // Only the movement since the previous event is added.
                scrollOffset += event.getY() - lastTouchY;
                lastTouchY = event.getY();
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The offset is rounded to the nearest row: offset 50 with 40-px rows gives 1
                // step, and dragging down one row moves to the previous index.
                int steps = Math.round(scrollOffset / itemHeight());
                scrollOffset = 0;
                // A cancel settles the same way as a release. A non-cyclic wheel clamps at the
                // ends, so a drag past the first item stays on index 0, and if the wheel was
                // already there, no listener is notified.
                int newPosition = normalize(selectedPosition - steps);
                boolean changed = newPosition != selectedPosition;
                selectedPosition = newPosition;
                invalidate();
                // Listeners receive the new index and its string after the redraw has been
                // requested.
                if (changed) selectorHelper.notifyListeners(selectedPosition, data.get(selectedPosition));
                return true;
        }
        return super.onTouchEvent(event);
    }
}
