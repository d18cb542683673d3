/*
 * AppCompat text view that takes its text size as a DimensionUnit and fits its text through
 * PercentTextHelper, with a border drawn by BorderHelper. Measure, size-change and setText
 * callbacks are forwarded to the helper, and the border paths are rebuilt on every size change.
 * Views built from XML read their IText settings through AttrsUtils; views built in code get
 * centered, single-line black text instead.
 */
package com.allatra.libui.views.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.TextView;

import com.allatra.libui.utils.AttrsUtils;
import com.allatra.libui.views.border.BorderHelper;
import com.allatra.libui.views.border.Bordered;
import com.allatra.libui.views.view.DimensionUnit;

public class PercentTextView extends AppCompatTextView implements IText, Bordered {
    private PercentTextHelper textHelper;
    private BorderHelper borderHelper = new BorderHelper(this);
    private TextResource textResource;

    public PercentTextView(Context context) {
        super(context);
        init(false);
    }

    public PercentTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(true);
        applyAttrs(attrs);
    }

    public PercentTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(true);
        applyAttrs(attrs);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The lambda lets the helper call the real TextView measure with the specs it may have
        // rewritten.
        getHelper().onMeasure(widthMeasureSpec, heightMeasureSpec, (w, h) -> super.onMeasure(w, h));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getHelper().onSizeChanged();
        borderHelper.updatePaths(w, h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // BorderHelper wraps the normal child drawing, which is passed in as a callback.
        borderHelper.dispatchDraw(canvas, c -> super.dispatchDraw(c));
    }

    @Override
    public BorderHelper getBorderHelper() {
        return borderHelper;
    }

    @Override
    public void setTextSize(DimensionUnit textSize) {
        getHelper().setTextSize(textSize);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        getHelper().onSetText();
    }

    @Override
    public void setShrinkMode(@ShrinkMode String shrinkMode) {
        getHelper().setShrinkMode(shrinkMode);
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        // The helper records the flag before TextView applies it.
        getHelper().setSingleLine(singleLine);
        super.setSingleLine(singleLine);
    }

    @Override
    public void setTextGravity(int textGravity) {
        setGravity(textGravity);
    }

    /**
     * Created and initialised on first request and then reused, so every caller shares one
     * resource.
     */
    @Override
    public TextResource getTextResource() {
        if (textResource == null) {
            textResource = new TextResource();
            textResource.init();
        }

        return textResource;
    }

    private void init(boolean hasAttrs) {
        // Font padding is turned off on every construction path, with or without attributes.
        setIncludeFontPadding(false);
        if (!hasAttrs) {
            setGravity(Gravity.CENTER);
            setSingleLine(true);
            setTextColor(Color.BLACK);
        }
    }

    private void applyAttrs(AttributeSet attrs) {
        AttrsUtils.parseITextAttrs(getContext(), attrs, this);
    }

    /**
     * Created lazily because TextView's constructor can call overridden methods such as setText
     * before this class's field initializers run.
     */
    private PercentTextHelper getHelper() {
        if (textHelper == null) {
            textHelper = new PercentTextHelper(this);
        }
        return textHelper;
    }
}
