/*
 * Sizes the text of a TextView from a percent-based size and one of four shrink modes, with the
 * hosting view forwarding its measure, size-change, text-change and setter calls here. rawTextSize
 * holds the requested size, and each mode turns it into pixels its own way: auto-size fits the
 * text within the view, stretch computes the largest size for a target box and lets the view grow,
 * and none and ellipsize convert the size directly. setShrinkMode first undoes the previous mode's
 * changes to the TextView and its PercentParams, so switching modes does not stack configurations.
 * The auto-size and stretch paths cast the layout params to PercentParams, so the view must have
 * them.
 */
package com.allatra.ui.views.text;

import android.graphics.Typeface;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;

import androidx.core.widget.TextViewCompat;

import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.percent.PercentParams;
import com.allatra.ui.views.view.DimensionUnit;

import rx.functions.Action2;

import static com.allatra.ui.views.text.ShrinkMode.ShrinkModeAutoSize;
import static com.allatra.ui.views.text.ShrinkMode.ShrinkModeEllipsize;
import static com.allatra.ui.views.text.ShrinkMode.ShrinkModeNone;
import static com.allatra.ui.views.text.ShrinkMode.ShrinkModeStretch;

public class PercentTextHelper {
    /**
     * Pixel step and lower bound used for the native uniform auto-size range.
     */
    public static final int TEXT_SIZE_STEP = 1;
    public static final int MIN_TEXT_SIZE = 2;

    /**
     * Percent width and height saved from the layout params when stretch mode swaps one of them
     * for auto; restoreConfiguration writes them back, and calcActualW and calcActualH resolve
     * them against the parent.
     */
    private DimensionUnit rawW;
    private DimensionUnit rawH;

    private boolean isSingleLine;
    private String shrinkMode = ShrinkModeAutoSize;
    /**
     * Requested size, 100% by default, resolved to pixels against a measured height or a spec
     * height.
     */
    private DimensionUnit rawTextSize = new DimensionUnit(100f, "%");

    private final TextView textView;

    public PercentTextHelper(TextView textView) {
        this.textView = textView;
    }

    /**
     * Adjusts the specs for the current mode and then passes the final specs to the callback,
     * which the hosting view uses to reach its base onMeasure.
     */
    public void onMeasure(int widthMeasureSpec,
                          int heightMeasureSpec, Action2<Integer, Integer> onMeasure) {

        switch (shrinkMode) {

            case ShrinkModeAutoSize:
                PercentParams layoutParams = ((PercentParams) textView.getLayoutParams());
                // Applies only when the percent height is auto and the parent gives an upper
                // bound. The text height is measured at rawTextSize for the given width, and the
                // smaller of that height and the bound becomes an EXACTLY spec. For example, 200
                // px available and 150 px of text gives an exact 150.
                if (layoutParams.percent().percent_height.type.equals("auto") && View.MeasureSpec.getMode(heightMeasureSpec) == View.MeasureSpec.AT_MOST) {
                    int width = View.MeasureSpec.getSize(widthMeasureSpec);
                    int maxAvailableHeight = View.MeasureSpec.getSize(heightMeasureSpec);
                    int maxActualHeight = UIUtils.measureTextHeight(textView, width, rawTextSize);

                    int finalHeight = Math.min(maxAvailableHeight, maxActualHeight);
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(finalHeight, View.MeasureSpec.EXACTLY);
                }
                break;

            case ShrinkModeStretch:
                // Sets the largest size that fits the saved percent box before the view is
                // measured.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getMaxTextSize());

                // free the dimension that the text is allowed to grow in
                if (isSingleLine)
                    widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(widthMeasureSpec), View.MeasureSpec.UNSPECIFIED);
                else
                    heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(View.MeasureSpec.getSize(heightMeasureSpec), View.MeasureSpec.UNSPECIFIED);
                break;

            case ShrinkModeNone:
                // Resolves the raw size against the spec height and leaves both specs unchanged.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rawTextSize.getSizeInPixel(textView.getContext(), View.MeasureSpec.getSize(heightMeasureSpec)));

        }

        onMeasure.call(widthMeasureSpec, heightMeasureSpec);
    }

    /**
     * Reapplies the size because percent sizes depend on the new measured height. In auto-size
     * mode, setTextSize already rebuilds the shrink configuration, and it is rebuilt once more
     * here.
     */
    public void onSizeChanged() {
        setTextSize(rawTextSize);
        if (shrinkMode.equals(ShrinkModeAutoSize))
            setShrinkMode(shrinkMode);
    }

    public void setTypeface(Typeface tf, int style) {
    }

    public void setTextSize(DimensionUnit size) {
        rawTextSize = size;

        switch (shrinkMode) {

            case ShrinkModeStretch:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getMaxTextSize());
                break;

            case ShrinkModeAutoSize:
                // Single-line text gets the size UIUtils fits to the raw size resolved against the
                // measured height. Multi-line text starts at the stretch maximum, and
                // setShrinkMode then reconfigures auto-size.
                if (isSingleLine) {
                    float size1 = rawTextSize.getSizeInPixel(textView.getContext(), textView.getMeasuredHeight());
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, UIUtils.calcFontSizeForSingleLine(textView, size1));
                } else {
                    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getMaxTextSize());
                }
                setShrinkMode(shrinkMode);
                break;

            // None and ellipsize modes resolve the raw size against the measured height.
            default:
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, rawTextSize.getSizeInPixel(textView.getContext(), textView.getMeasuredHeight()));
        }
    }

    /**
     * A new text can need a different fitted size, so the current size is reapplied.
     */
    public void onSetText() {
        if (shrinkMode != null) {
            setTextSize(rawTextSize);
        }
    }

    public void setShrinkMode(String shrinkMode) {
        // Must run before the field is overwritten, because restoreConfiguration switches on the
        // old mode.
        restoreConfiguration();
        this.shrinkMode = shrinkMode;

        switch (shrinkMode) {

            case ShrinkModeAutoSize:
                // Needs a laid-out height, so before the first layout this does nothing and
                // onSizeChanged repeats it later. Single-line auto-size is handled in setTextSize
                // instead.
                if (textView.getHeight() > 0 && !isSingleLine) {


                    // Range runs from 2 px up to the stretch maximum, but never below 3 px, so the
                    // range always holds at least one step.
                    if (UIUtils.canUseNativeAutoSizableText()) {
                        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView,
                                MIN_TEXT_SIZE,
                                (int) Math.max(MIN_TEXT_SIZE + TEXT_SIZE_STEP, getMaxTextSize()),
                                TEXT_SIZE_STEP, TypedValue.COMPLEX_UNIT_PX);
                    } else {

                        float textSize = rawTextSize.getSizeInPixel(textView.getContext(), textView.getMeasuredHeight());
                        // The legacy path takes the size as a percent of the measured height; for
                        // example, 30 px in a 120 px view gives 25.
                        float h = 100f * textSize / textView.getMeasuredHeight(); //scale percentage
                        textSize = UIUtils.calculateFontSizeLegacy(textView, h, false, textView.getMaxLines() > 1);
                        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
                    }
                }
                break;

            case ShrinkModeStretch:
                PercentParams layoutParams = ((PercentParams) this.textView.getLayoutParams());
                rawW = layoutParams.percent().percent_width;
                rawH = layoutParams.percent().percent_height;

                // The original percent box becomes the minimum size. The dimension the text grows
                // in becomes auto: width for single-line text, height otherwise.
                layoutParams.percent().min_width = rawW;
                layoutParams.percent().min_height = rawH;
                if (isSingleLine)
                    layoutParams.percent().percent_width = new DimensionUnit(-2f, "auto");
                else
                    layoutParams.percent().percent_height = new DimensionUnit(-2f, "auto");
                break;

            case ShrinkModeEllipsize:
                textView.setEllipsize(TextUtils.TruncateAt.END);
                if (!isSingleLine)
                    textView.post(() -> textView.setMaxLines(textView.getHeight() / textView.getLineHeight()));
                break;

        }
    }

    /**
     * Only stores the flag; it takes effect when the helper next measures or applies a size or
     * mode.
     */
    public void setSingleLine(boolean singleLine) {
        isSingleLine = singleLine;
    }

    /**
     * Reverses what setShrinkMode did for the current mode. It turns native auto-size off, writes
     * the saved percent width and height back, or clears ellipsizing and the line limit.
     */
    private void restoreConfiguration() {
        switch (shrinkMode) {

            case ShrinkModeAutoSize:
                TextViewCompat.setAutoSizeTextTypeWithDefaults(textView, TextViewCompat.AUTO_SIZE_TEXT_TYPE_NONE);
                break;

            case ShrinkModeStretch:
                if (rawW != null || rawH != null) {
                    PercentParams layoutParams = ((PercentParams) textView.getLayoutParams());
                    layoutParams.percent().percent_width = rawW;
                    layoutParams.percent().percent_height = rawH;
                }
                break;

            case ShrinkModeEllipsize:
                textView.setEllipsize(null);
                if (!isSingleLine)
                    textView.setMaxLines(Integer.MAX_VALUE);
                break;

        }
    }

    /**
     * Largest size for the target box; wrapping onto several lines is allowed unless the text is
     * single-line.
     */
    private float getMaxTextSize() {
        return UIUtils.calcFontSizeForStretch(textView, rawTextSize, calcActualW(), calcActualH(), !isSingleLine);
    }

    private float calcActualW() {
        // Resolves the saved percent width against the parent's content width. Without a parent or
        // a saved width, the measured width is used.
        if (textView.getParent() != null && rawW != null) {
            int ownerW = UIUtils.getContentW((View) textView.getParent(), 0);
            return rawW.getSizeInPixel(textView.getContext(), ownerW);
        } else {
            return textView.getMeasuredWidth();
        }
    }

    private float calcActualH() {
        // Same as calcActualW, but for height, using the parent's content height.
        if (textView.getParent() != null && rawH != null) {
            int ownerH = UIUtils.getContentH((View) textView.getParent(), 0);
            return rawH.getSizeInPixel(textView.getContext(), ownerH);
        } else {
            return textView.getMeasuredHeight();
        }
    }
}
