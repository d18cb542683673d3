/*
 * Draws a horizontal slider with a grey track, a tinted progress segment, optional tick marks and
 * a round thumb with an optional icon, and reports the chosen position to selection listeners.
 * Touch x is turned into a progress fraction from 0 to 1 by calcProgress. Dragging sets that
 * fraction directly, while lifting the finger snaps it to a step and animates there. Each progress
 * change recomputes the thumb's x in recalculatePosition and redraws. Changed values reach
 * listeners through the bounce helper. Pixel layout values are computed only in onSizeChanged, so
 * line and circle sizes set after layout apply on the next size change.
 */
package com.allatra.ui.views.slider;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.allatra.commons.utils.bounce.Bounce;
import com.allatra.commons.utils.bounce.LastBounce;
import com.allatra.ui.R;
import com.allatra.ui.views.selectors.OnSelectionChangedListener;
import com.allatra.ui.views.selectors.Selector;
import com.allatra.ui.views.selectors.SelectorHelper;
import com.allatra.ui.views.view.DimensionUnit;
import com.allatra.ui.views.view.Shade;

public class SliderView extends View implements Selector {
    /**
     * Divisor of the line thickness that gives both the tick triangles' half-width and their tip's
     * distance from the centre line.
     */
    public static final float DIV_W = 4;
    public static final float DIV_H = 4;
    /**
     * Blur radius of the thumb shadow; it is also added to offset so the shadow is not clipped at
     * either end.
     */
    public static final float SHADOW_SIZE = 10;
    private final SelectorHelper selectorHelper = new SelectorHelper();
    private final Bounce bounce = new LastBounce();
    private Shade tintColor;
    private DimensionUnit lineH = new DimensionUnit(10, "dp");
    private DimensionUnit circleSize = new DimensionUnit(10, "dp");
    private Drawable icon;
    private Shade iconTint;
    private Path path = new Path();
    private Paint paint = new Paint();
    private Paint shadowPaint = new Paint();
    private Paint circlePaint = new Paint();
    private Paint discretePaint = new Paint();
    private Rect size = new Rect();
    /**
     * offset is the track inset from each side, radius the thumb radius, line the track thickness
     * and middle the vertical centre, all in pixels and set in onSizeChanged.
     */
    private float offset, radius, line, middle;
    private float selPos;
    private boolean isDiscrete;
    /**
     * Number of intervals between ticks, one less than the count passed to setSteps.
     */
    private int steps = 100;
    /**
     * progress is the fraction of the track covered; iconScale is the icon's size relative to the
     * thumb diameter.
     */
    private float progress, iconScale = 0.75f;

    public SliderView(Context context) {
        super(context);
        init();
    }

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SliderView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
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

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);

        if (enabled) {
            // Enabled restores the tint colour kept in tintColor, which is why setTintColor stores
            // it as well as applying it.
            paint.setColor(tintColor.getDec());
        } else {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.sliderShadow));
        }

        invalidate();
    }

    public float getMin() {
        return 0f;
    }

    public float getMax() {
        return 1f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // Returning false leaves the gesture unconsumed, so a disabled slider does not track
            // the finger.
            return false;
        }

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                // During a drag the raw fraction goes through the private setter and is not
                // snapped; only the release path normalizes and animates to a step.
                setProgress(calcProgress(event));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setProgress(calcProgress(event), true);
                break;
        }

        return true;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        size.top = 0;
        size.left = 0;
        size.right = w;
        size.bottom = h;

        middle = h / 2f;

        line = lineH.getSizeInPixel(getContext(), h);
        // The inset keeps the thumb, an icon larger than the thumb, and the shadow inside the
        // view; for example radius 10 px and iconScale 0.75 give 10 * 1 + 11 = 21 px.
        offset = circleSize.getSizeInPixel(getContext(), h) * Math.max(iconScale, 1f) + (SHADOW_SIZE + 1);
        radius = circleSize.getSizeInPixel(getContext(), h);

        paint.setStrokeWidth(line);
        shadowPaint.setStrokeWidth(line);

        recalculatePosition();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // draw line
        canvas.drawLine(size.left + offset, middle, size.right - offset, middle, shadowPaint);
        // draw line as progress
        canvas.drawLine(
                size.left + offset,
                middle,
                size.left + offset + (progress * (size.right - size.left - (2f * offset))),
                middle,
                paint);
        // draw discrete divs
        if (isDiscrete) {
            float w = size.right - size.left;
            float diffX = w - (2f * offset);

            // Ticks are drawn only at interior positions; for example, 4 steps give ticks at 1/4,
            // 2/4 and 3/4 of the track.
            for (int i = 1; i < steps; i++) {
                float x = offset + ((diffX * i) / steps);

                path.rewind();
                path.moveTo(x, middle + line / DIV_W);
                path.lineTo(x - (line / DIV_W), middle + line / 2f + 1f);
                path.lineTo(x + (line / DIV_W), middle + line / 2f + 1f);

                canvas.drawPath(path, discretePaint);

                path.rewind();
                path.moveTo(x, middle - line / DIV_W);
                path.lineTo(x - (line / DIV_W), middle - line / 2f - 1f);
                path.lineTo(x + (line / DIV_W), middle - line / 2f - 1f);

                canvas.drawPath(path, discretePaint);
            }
        }

        // draw circle
        canvas.drawCircle(selPos, middle, radius, circlePaint);

        if (icon == null) {
            return;
        }
        int saveCount = canvas.getSaveCount();
        canvas.save();

        // Icon bounds start at 0,0 and are 2 * radius * iconScale wide, so this shift centres the
        // icon on the thumb.
        canvas.translate(selPos - (radius * iconScale), middle - (radius * iconScale));
        icon.draw(canvas);

        canvas.restoreToCount(saveCount);
    }

    public void setDiscrete(boolean discrete) {
        isDiscrete = discrete;
    }

    public void setSteps(int steps) {
        // For example, setSteps(5) stores 4, giving 5 selectable positions from 0 to 1.
        this.steps = steps - 1;
    }

    public void setDiscreteColor(Shade color) {
        discretePaint.setColor(color.getDec());
    }

    public void setIconTintColor(Shade iconTint) {
        this.iconTint = iconTint;

        if (icon != null) {
            icon.setColorFilter(iconTint.getDec(), PorterDuff.Mode.SRC_IN);
        }
    }

    public void setTintColor(Shade tintColor) {
        this.tintColor = tintColor;
        paint.setColor(tintColor.getDec());
    }

    public void setLineSize(DimensionUnit size) {
        this.lineH = size;
    }

    public void setCircleSize(DimensionUnit size) {
        this.circleSize = size;
        // The value is treated as a diameter and halved in place to serve as the radius, which
        // also changes the caller's object.
        size.size = size.size / 2f;
    }

    public void setIconScale(float iconScale) {
        this.iconScale = iconScale;
    }

    public void setImageDrawable(Drawable drawable) {
        this.icon = drawable;

        if (iconTint != null) {
            drawable.setColorFilter(iconTint.getDec(), PorterDuff.Mode.SRC_IN);
        }

        recalculatePosition();
        invalidate();
    }

    public void setProgress(float progress, boolean isAnimate) {
        float resultValue = normalizeProgress(progress);

        // Animation runs only when the snapped value differs; otherwise the setter still runs so
        // the position and redraw are refreshed.
        if (this.progress != resultValue && isAnimate) {
            playProgressAnimation(resultValue);
        } else {
            setProgress(resultValue);
        }
    }

    private void setProgress(float progress) {
        boolean isChanged = this.progress != progress;
        this.progress = progress;

        recalculatePosition();
        invalidate();

        if (isChanged) {
            // Listeners are notified only on an actual change, and through the bounce helper
            // rather than directly.
            bounce.call(this::onValueChanged, 200L);
        }
    }

    private float normalizeProgress(float progress) {
        if (!isDiscrete) {
            return progress;
        }

        // Snaps to the nearest step; with 4 steps, 0.6 / 0.25 = 2.4 rounds to 2, giving 0.5.
        float step = (getMax() - getMin()) / steps;
        return step * Math.round(progress / step);
    }

    private float calcProgress(MotionEvent event) {
        // Clamps x to the track ends and measures from the left inset; with width 300 and offset
        // 20, x = 160 gives 140 / 260, about 0.54.
        float diffX = Math.max(Math.min(event.getX(), size.right - offset), offset) - offset;
        float difference = size.right - (2f * offset);

        return diffX / difference;
    }

    private void playProgressAnimation(float resultValue) {
        // The private setter is called directly; an ObjectAnimator cannot reach it.
        ValueAnimator animator = ValueAnimator.ofFloat(progress, resultValue);
        // Every frame changes progress, so intermediate values also pass through the bounce
        // helper.
        animator.addUpdateListener(animation -> setProgress((float) animation.getAnimatedValue()));

        animator.setDuration(100);
        animator.start();
    }

    private float getValue() {
        return getMin() + ((getMax() - getMin()) * progress);
    }

    private void onValueChanged() {
        // Truncates to a step index; with 4 steps and progress 0.5 the position is 2, and a
        // discrete slider reports the text 3.
        int position = (int) (progress * steps);
        String value = String.valueOf(isDiscrete ? position + 1 : position);
        selectorHelper.notifyListeners(position, value);
    }

    private void recalculatePosition() {
        float diff = size.right - size.left;
        float difs = diff - (2f * offset);

        // The thumb moves across the track width less both insets, matching the progress segment
        // drawn in onDraw.
        selPos = size.left + offset + (progress * difs);

        if (icon == null) {
            return;
        }

        icon.setBounds(
                0, 0,
                (int) (radius * 2f * iconScale), (int) (radius * 2f * iconScale));
    }

    private void initPaint(Paint paint) {
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeJoin(Paint.Join.ROUND);
        paint.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    private void init() {
        // A software layer is used so the shadow layer on circlePaint is rendered when the circle
        // is drawn.
        setLayerType(LAYER_TYPE_SOFTWARE, null);

        tintColor = new Shade(ContextCompat.getColor(getContext(), R.color.colorAccent));
        paint.setColor(tintColor.getDec());
        shadowPaint.setColor(ContextCompat.getColor(getContext(), R.color.sliderPlaceholder));
        circlePaint.setColor(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        discretePaint.setColor(Color.WHITE);

        initPaint(paint);
        initPaint(shadowPaint);
        initPaint(circlePaint);
        initPaint(discretePaint);

        circlePaint.setShadowLayer(SHADOW_SIZE, 0f, 0f, ContextCompat.getColor(getContext(), R.color.sliderShadow));
    }
}
