/*
 * AppCompatTextView that hands measuring and text sizing to a PercentTextHelper, draws borders
 * through a BorderHelper and passes link clicks on to registered listeners. Measure, size change,
 * setText, setTextSize, setShrinkMode and setSingleLine all route through the helper, which picks
 * the pixel size from the percent size and the shrink mode. Views built in code get centered,
 * single-line, black text. Views inflated from XML take these settings from their attributes.
 */
package com.allatra.ui.views.text;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatTextView;

import com.allatra.ui.utils.AttrsUtils;
import com.allatra.ui.views.border.BorderHelper;
import com.allatra.ui.views.border.Bordered;
import com.allatra.ui.views.view.DimensionUnit;

import java.util.ArrayList;
import java.util.List;

import rx.functions.Action1;

public class PercentTextView extends AppCompatTextView implements IText, Bordered {

    private TextResource textResource;
    private List<Action1<String>> linkListeners = new ArrayList<>();
    private PercentTextHelper textHelper;
    private BorderHelper borderHelper = new BorderHelper(this);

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
        // The helper may rewrite the specs, then calls back into super.onMeasure with the final
        // ones.
        getHelper().onMeasure(widthMeasureSpec, heightMeasureSpec, (wms, hms) -> super.onMeasure(wms, hms));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Helper and border paths are updated after the base class records the new size.
        super.onSizeChanged(w, h, oldw, oldh);

        getHelper().onSizeChanged();
        borderHelper.updatePaths(w, h);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // Border drawing wraps the normal child drawing, which is passed in as a callback.
        borderHelper.dispatchDraw(canvas, c -> super.dispatchDraw(c));
    }

    @Override
    public void linkify() {
        setClickable(true);
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void notifyLinkClicked(String link) {
        // Each listener receives the link, in the order it was added.
        for(Action1<String> listener : linkListeners)
            listener.call(link);
    }

    @Override
    public BorderHelper getBorderHelper() {
        return borderHelper;
    }

    @Override
    public void setTextSize(DimensionUnit size) {
        getHelper().setTextSize(size);
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        super.setText(text, type);
        // Reapplies the percent size after every text change. The base TextView constructor
        // already calls setText, so the helper is reached through getHelper.
        getHelper().onSetText();
    }

    @Override
    public void setTextGravity(int gravity) {
        setGravity(gravity);
    }

    @Override
    public TextResource getTextResource() {
        // Created and initialised on first request.
        if (textResource == null) {
            textResource = new TextResource();
            textResource.init();
        }
        return textResource;
    }

    public void addLinkListeners(Action1<String> listener) {
        linkListeners.add(listener);
    }

    public void clearLinkListeners() {
        linkListeners.clear();
    }

    @Override
    public void setShrinkMode(String shrinkMode) {
        getHelper().setShrinkMode(shrinkMode);
    }

    @Override
    public void setSingleLine(boolean isSingleLine) {
        getHelper().setSingleLine(isSingleLine);
        // Updates both the helper's flag and the TextView's own single-line state.
        super.setSingleLine(isSingleLine);
    }
    
    private void init(boolean isAttrs) {
        setIncludeFontPadding(false);

        // Defaults apply only to views created without attributes; XML views get them from
        // applyAttrs.
        if (!isAttrs) {
            setGravity(Gravity.CENTER);
            setSingleLine(true);
            setTextColor(Color.BLACK);
        }
    }

    private void applyAttrs(AttributeSet attrs) {
        AttrsUtils.parseITextAttrs(getContext(), attrs, this);
    }

    /**
     * Created on demand because the base TextView constructor calls overridden methods such as
     * setText before this class's field initializers run.
     */
    private PercentTextHelper getHelper() {
        if (textHelper == null)
            textHelper = new PercentTextHelper(this);
        return textHelper;
    }
}
