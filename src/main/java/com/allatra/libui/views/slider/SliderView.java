/*
 * Draws a horizontal track, a filled part for the current progress, a round shadowed thumb with an
 * optional icon, and, in discrete mode, small markers at each inner step. Progress is a fraction
 * from 0 to 1; touches map the finger's x onto it, and code sets it through setProgress with
 * optional snapping and animation. Sizes given as DimensionUnit are turned into pixels only in
 * onSizeChanged, which also fixes the track inset and thumb position. Each change of progress is
 * passed to a LastBounce with 100 before SelectorHelper notifies the registered listeners.
 */
package com.allatra.libui.views.slider;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.allatra.commons.utils.bounce.Bounce;
import com.allatra.commons.utils.bounce.LastBounce;
import com.allatra.libui.R;
import com.allatra.libui.views.selectors.OnSelectionChangedListener;
import com.allatra.libui.views.selectors.Selector;
import com.allatra.libui.views.selectors.SelectorHelper;
import com.allatra.libui.views.view.DimensionUnit;
import com.allatra.libui.views.view.Shade;

public class SliderView extends View implements Selector {

    public static final float DIV_W = 4f;
    public static final float DIV_H = 4f;
    /**
     * Used both as the blur radius of the thumb's shadow and as part of the horizontal inset, so
     * the shadow stays inside the view at either end.
     */
    public static final float SHADOW_SIZE = 10f;
    private final SelectorHelper selectorHelper = new SelectorHelper();
    private final Bounce bounce = new LastBounce();
    private float line;
    /**
     * Fraction of the track from 0 to 1; getMin and getMax are fixed, so this is also the reported
     * value.
     */
    private float progress;
    private float middle;
    /**
     * Thumb centre x in pixels, derived from progress by recalculatePosition.
     */
    private float selPos;
    private float radius;
    /**
     * Horizontal inset of the track at both ends: thumb radius + 1 + SHADOW_SIZE pixels.
     */
    private float offset;
    private boolean isDiscrete;
    private DimensionUnit lineH = new DimensionUnit(10, "dp");
    private DimensionUnit circleSize = new DimensionUnit(10, "dp");
    private Shade tintColor;
    private Path path = new Path();
    private Drawable icon;
    private Paint paint = new Paint();
    private Paint shadowPaint = new Paint();
    private Paint circlePaint = new Paint();
    private Paint discretePaint = new Paint();
    private Rect size = new Rect();
    /**
     * Stores intervals, not stops: setSteps subtracts one, and the default 2 draws a single marker
     * in the middle.
     */
    private int steps = 2;
    private float iconScale = 0.75f;

    public SliderView(Context context) {
        super(context);
        init();
    }

    public SliderView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SliderView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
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

    /**
     * When disabled, the progress line takes the shadow colour and onTouchEvent ignores touches.
     */
    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (enabled) {
            paint.setColor(tintColor.getDec());
        } else {
            paint.setColor(ContextCompat.getColor(getContext(), R.color.sliderShadow));
        }
        invalidate();
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) return false;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // While the finger is down or moving, the private setter is used, so progress
                // follows the finger without snapping or animation.
                setProgress(calcProgress(event));
                break;
            case MotionEvent.ACTION_MOVE:
                setProgress(calcProgress(event));
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Only on release or cancel is the position snapped to a step in discrete mode,
                // animating there if it moved.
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
        // Also passes the view height to the conversion, together with the context.
        line = lineH.getSizeInPixel(getContext(), h);
        offset = circleSize.getSizeInPixel(getContext(), h) + 1 + SHADOW_SIZE;
        radius = circleSize.getSizeInPixel(getContext(), h);
        paint.setStrokeWidth(line);
        shadowPaint.setStrokeWidth(line);
        // The thumb position depends on the new width and inset, so it must be recomputed here.
        recalculatePosition();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // background line
        canvas.drawLine(size.left + offset, middle, size.right - offset, middle, shadowPaint);

        // progress line
        canvas.drawLine(size.left + offset, middle, size.left + offset + (progress * (size.right - size.left - (2f * offset))), middle, paint);

        // discretes
        if (isDiscrete) {
            // Marker x is offset + w * i / steps; with width 300, offset 30 and 4 intervals, w is
            // 240 and markers land at 90, 150 and 210.
            float w = size.right - size.left - (2f * offset);
            for (int i = 1; i < steps; i++) {
                float posX = offset + (w * i / steps);

                // The path is rewound and reused to avoid allocating during drawing; each marker
                // is two small triangles a quarter line high, one below and one above the centre
                // line, pointing at it.
                path.rewind();
                path.moveTo(posX, middle + (line / 4f));
                path.lineTo(posX - (line / 4f), middle + (line / 2f));
                path.lineTo(posX + (line / 4f), middle + (line / 2f));
                canvas.drawPath(path, discretePaint);

                path.rewind();
                path.moveTo(posX, middle - (line / 4f));
                path.lineTo(posX - (line / 4f), middle - (line / 2f));
                path.lineTo(posX + (line / 4f), middle - (line / 2f));
                canvas.drawPath(path, discretePaint);
            }
        }

        // Drawn after the lines so the thumb covers them.
        canvas.drawCircle(selPos, middle, radius, circlePaint);

        if (icon != null) {
            int save = canvas.getSaveCount();
            canvas.save();
            // Icon bounds start at 0,0, so translating by radius * iconScale from the thumb centre
            // centres the icon on the thumb; restoreToCount undoes the shift.
            canvas.translate(selPos - radius * iconScale, middle - radius * iconScale);
            icon.draw(canvas);
            canvas.restoreToCount(save);
        }
    }

    public void setDiscrete(boolean discrete) {
        isDiscrete = discrete;
    }

    public void setSteps(int steps) {
        // Callers pass the number of stops including both ends; 5 gives 4 intervals.
        this.steps = steps - 1;
    }

    public void setTintColor(Shade tintColor) {
        this.tintColor = tintColor;
        paint.setColor(tintColor.getDec());
    }

    public void setLineSize(DimensionUnit lineH) {
        this.lineH = lineH;
    }

    public void setCircleSize(DimensionUnit circleSize) {
        this.circleSize = circleSize;
    }

    public void setIconScale(float iconScale) {
        this.iconScale = iconScale;
    }

    public void setImageDrawable(Drawable drawable) {
        icon = drawable;
        recalculatePosition();
        invalidate();
    }

    public void setProgress(float x, boolean hasAnimation) {
        float newX = normalizeProgress(x);
        // Animates only when asked and the target differs; otherwise sets the value at once, which
        // still redraws.
        if (progress != newX && hasAnimation) {
            playProgressAnimation(newX);
        } else {
            setProgress(newX);
        }
    }

    private void setProgress(float progress) {
        boolean isChanged = this.progress != progress;
        this.progress = progress;
        recalculatePosition();
        invalidate();
        if (isChanged) {
            // Listeners hear only of real changes; each animation frame counts as one and is
            // passed on again.
            bounce.call(this::onValueChanged, 100);
        }
    }

    private float normalizeProgress(float x) {
        if (!isDiscrete) return x;
        // With 4 intervals the step is 0.25, so x = 0.6 gives 0.6 / 0.25 = 2.4, rounded to 2,
        // giving 0.5.
        float step = (getMax() - getMin()) / (float) steps;
        return step * Math.round(x / step);
    }

    private float calcProgress(MotionEvent event) {
        // Clamps x into the inset track and scales it to 0..1; with width 300 and offset 30, x =
        // 165 gives 135 / 240 = 0.5625, and x = 10 is clamped to 30, giving 0.
        return (Math.max(Math.min(event.getX(), size.right - offset), offset) - offset) / (size.right - (2f * offset));
    }

    private void playProgressAnimation(float x) {
        // Runs for 100 ms from the current progress to the target, calling the private setter on
        // every frame.
        ValueAnimator objectAnimator = ValueAnimator.ofFloat(progress, x);
        objectAnimator.addUpdateListener(animation -> setProgress((float) animation.getAnimatedValue()));
        objectAnimator.setDuration(100);
        objectAnimator.start();
    }

    public float getMin() {
        return 0;
    }

    public float getMax() {
        return 1;
    }

    private float getValue() {
        return getMin() + progress * (getMax() - getMin());
    }

    private void onValueChanged() {
        // Position is progress scaled to an int, so 0.5 gives 5000 and the text "0.5".
        selectorHelper.notifyListeners((int) (progress * 10000), String.valueOf(getValue()));
    }

    private void recalculatePosition() {
        selPos = size.left + offset + (progress * (size.right - size.left - (2f * offset)));
        if (icon == null) return;
        // The icon is a square of side 2 * radius * iconScale, e.g. radius 20 and scale 0.75 give
        // 30 pixels; before the first size change radius is 0, so the bounds stay empty.
        icon.setBounds(0, 0, (int) (radius * 2f * iconScale), (int) (radius * 2f * iconScale));
    }

    private void initPaint(Paint p) {
        p.setAntiAlias(true);
        // Round caps give the track lines rounded ends.
        p.setStrokeCap(Paint.Cap.ROUND);
        p.setStrokeJoin(Paint.Join.ROUND);
        p.setStyle(Paint.Style.FILL_AND_STROKE);
    }

    private void init() {
        // Software rendering lets the shadow layer set on circlePaint below be drawn around the
        // thumb circle.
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
        circlePaint.setShadowLayer(SHADOW_SIZE, 0, 0, ContextCompat.getColor(getContext(), R.color.sliderShadow));
    }

}
