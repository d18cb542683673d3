/*
 * Sizes a TextView's text from a DimensionUnit and keeps it within its bounds using one of four
 * shrink modes. The owning view forwards its measure, size-change and set-text callbacks here.
 * onMeasure may rewrite the height spec before calling back into the view's own measure, while
 * setTextSize and setShrinkMode push a pixel size or an AppCompat auto-size, ellipsize or stretch
 * setup onto the view. Switching modes first undoes the previous mode's setup. Stretch mode keeps
 * the layout's original percent width and height in rawW and rawH, so they can be put back and
 * used to compute the largest text size.
 */
package com.allatra.libui.views.text;

import android.graphics.Typeface;
import android.support.v4.widget.TextViewCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.View.MeasureSpec;
import android.widget.TextView;

import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.percent.PercentParams;
import com.allatra.libui.views.view.DimensionUnit;

import rx.functions.Action2;

public class PercentTextHelper {
    /**
     * Pixel step for AppCompat auto-sizing; three steps also form the lowest upper bound passed in
     * setShrinkMode.
     */
    public static final int TEXT_SIZE_STEP = 1;
    public static final int MIN_TEXT_SIZE = 2;
    private final TextView textView;
    /**
     * Requested text size, kept unresolved so it can be converted again whenever the measured
     * height changes; defaults to 100 percent.
     */
    private DimensionUnit rawTextSize = new DimensionUnit(100f, "%");
    @ShrinkMode
    private String shrinkMode = ShrinkMode.ShrinkModeAutoSize;
    /**
     * Percent width and height the layout had before stretch mode replaced one of them with auto.
     * They are null until stretch mode is first set, and calcActualW and calcActualH read them.
     */
    private DimensionUnit rawW;
    private DimensionUnit rawH;
    /**
     * Mirrors the view's single-line flag and chooses between single-line sizing and multi-line
     * auto-size or stretch sizing.
     */
    private boolean isSingleLine;

    public PercentTextHelper(TextView textView) {
        this.textView = textView;
    }

    /**
     * Adjusts the text size or the height spec for the current mode, then always hands the
     * possibly replaced specs to callSuper, which runs the view's own measure.
     */
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec, Action2<Integer, Integer> callSuper) {
        switch (shrinkMode) {
            case ShrinkMode.ShrinkModeEllipsize:
                break;
            case ShrinkMode.ShrinkModeNone:
                // In this mode the size is resolved against the height the parent offers, not
                // against the previous measured height.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rawTextSize.getSizeInPixel(textView.getContext(), MeasureSpec.getSize(heightMeasureSpec)));
                break;
            case ShrinkMode.ShrinkModeStretch:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getMaxTextSize());
                break;
            case ShrinkMode.ShrinkModeAutoSize:
                // Wrap-content style height: when the percent height is auto and the parent gives
                // an upper bound, the height is fixed to the text's own measured height, capped at
                // that bound; e.g. AT_MOST 200 with text needing 80 px becomes EXACTLY 80.
                if (((PercentParams) textView.getLayoutParams()).percent().percent_height.type.equals("auto")
                        && MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
                    int w = MeasureSpec.getSize(widthMeasureSpec);
                    heightMeasureSpec = MeasureSpec.makeMeasureSpec(
                            Math.min(MeasureSpec.getSize(heightMeasureSpec), UIUtils.measureTextHeight(textView, w, rawTextSize)),
                            MeasureSpec.EXACTLY);
                }
                break;
        }
        callSuper.call(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * A new size changes the base for percent text sizes and the stretch bounds, so the size is
     * recomputed, and the auto-size setup is rebuilt against the new height.
     */
    public void onSizeChanged() {
        setTextSize(rawTextSize);
        if (shrinkMode.equals(ShrinkMode.ShrinkModeAutoSize)) {
            setShrinkMode(shrinkMode);
        }
    }

    public void onSetText() {
        if (shrinkMode == null) {
            return;
        }
        setTextSize(rawTextSize);
    }

    public void setTypeface(Typeface typeface, int style) {
    }

    public void setSingleLine(boolean singleLine) {
        isSingleLine = singleLine;
    }

    /**
     * Stores the requested size and applies it in pixels for the current mode, resolving percent
     * sizes against the last measured height.
     */
    public void setTextSize(DimensionUnit textSize) {
        rawTextSize = textSize;
        switch (shrinkMode) {
            // None and ellipsize modes use the size resolved against the measured height as it is.
            default:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rawTextSize.getSizeInPixel(textView.getContext(), textView.getMeasuredHeight()));
                break;
            case ShrinkMode.ShrinkModeStretch:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getMaxTextSize());
                break;
            case ShrinkMode.ShrinkModeAutoSize:
                // For single-line text, UIUtils shrinks the resolved size to fit one line; for
                // multi-line text, sizing starts from the largest size that fits the bounds.
                if (isSingleLine) {
                    float sizeInPixel = rawTextSize.getSizeInPixel(textView.getContext(), textView.getMeasuredHeight());
                    float size = UIUtils.calcFontSizeForSingleLine(textView, sizeInPixel);
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getMaxTextSize());
                }
                // Reapplied so the auto-size maximum follows the new raw size.
                setShrinkMode(shrinkMode);
                break;
        }
    }

    /**
     * Replaces the active mode. Auto-size and ellipsize only change the TextView, while stretch
     * edits the layout's percent params.
     */
    public void setShrinkMode(@ShrinkMode String mode) {
        // Must run before the field is reassigned, since restoreConfiguration switches on the old
        // mode.
        restoreConfiguration();
        shrinkMode = mode;
        switch (mode) {
            case ShrinkMode.ShrinkModeAutoSize:
                // Skipped until the view has a height, and skipped for single-line text, which
                // setTextSize sizes instead. The range runs from 2 px up to the stretch maximum
                // and never ends below 3 px; e.g. a maximum of 1.5 gives 3.
                if (textView.getHeight() > 0 && !isSingleLine) {
                    TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(
                            textView, 2, (int) Math.max(TEXT_SIZE_STEP * 3, getMaxTextSize()), TEXT_SIZE_STEP, TypedValue.COMPLEX_UNIT_PX
                    );
                }
                break;
            case ShrinkMode.ShrinkModeEllipsize:
                textView.setEllipsize(TextUtils.TruncateAt.END);
                if (!isSingleLine) {
                    // Posted so the height is known; the limit is the whole number of lines that
                    // fit, e.g. a 100 px height with 30 px lines gives 3.
                    textView.post(() -> {
                        textView.setMaxLines(textView.getHeight() / textView.getLineHeight());
                    });
                }
                break;
            case ShrinkMode.ShrinkModeStretch:
                // The original percent size also becomes the minimum size, and the axis the text
                // grows along becomes auto: width for single-line text, height otherwise.
                PercentParams layoutParams = (PercentParams) textView.getLayoutParams();
                rawW = layoutParams.percent().percent_width;
                rawH = layoutParams.percent().percent_height;
                layoutParams.percent().min_width = rawW;
                layoutParams.percent().min_height = rawH;
                if (isSingleLine) {
                    layoutParams.percent().percent_width = new DimensionUnit(-2f, "auto");
                } else {
                    layoutParams.percent().percent_height = new DimensionUnit(-2f, "auto");
                }
                break;
        }
    }

    /**
     * Undoes what setShrinkMode applied for the mode that is still current.
     */
    private void restoreConfiguration() {
        switch (shrinkMode) {
            case ShrinkMode.ShrinkModeNone:
                break;
            case ShrinkMode.ShrinkModeAutoSize:
                TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
                break;
            case ShrinkMode.ShrinkModeEllipsize:
                textView.setEllipsize(null);
                if (!isSingleLine) {
                    textView.setMaxLines(Integer.MAX_VALUE);
                }
                break;
            case ShrinkMode.ShrinkModeStretch:
                // Nothing to restore if stretch was never applied.
                if (rawW != null || rawH != null) {
                    PercentParams layoutParams = (PercentParams) textView.getLayoutParams();
                    layoutParams.percent().percent_width = rawW;
                    layoutParams.percent().percent_height = rawH;
                }
                break;
        }
    }

    /**
     * Largest size that fits the view's available box; the last argument tells UIUtils whether the
     * text may wrap.
     */
    private float getMaxTextSize() {
        return UIUtils.calcFontSizeForStretch(textView, rawTextSize, calcActualW(), calcActualH(), !isSingleLine);
    }

    private float calcActualW() {
        // Without a parent or a saved stretch width, the measured width is used. Otherwise the
        // saved percent width is resolved against the parent's content width.
        if (textView.getParent() == null || rawW == null) {
            return textView.getMeasuredWidth();
        }
        int wContent = UIUtils.getContentW((View) textView.getParent(), 0);
        return rawW.getSizeInPixel(textView.getContext(), wContent);
    }

    /**
     * Same approach as calcActualW, applied to height.
     */
    private float calcActualH() {
        if (textView.getParent() == null || rawH == null) {
            return textView.getMeasuredHeight();
        }
        int hContent = UIUtils.getContentH((View) textView.getParent(), 0);
        return rawH.getSizeInPixel(textView.getContext(), hContent);
    }
}
