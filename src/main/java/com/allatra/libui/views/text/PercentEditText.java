package com.allatra.libui.views.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.design.widget.TextInputEditText;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.inputmethod.EditorInfo;

import com.allatra.commons.utils.LogUtils;
import com.allatra.libui.R;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.utils.emptyimpl.TextWatcherImpl;
import com.allatra.libui.views.view.DimensionUnit;

import java.util.ArrayList;
import java.util.List;

import timber.log.Timber;

/**
 * Edit field whose text size can be a percentage of its content height. Its text can be capped to
 * a number of rows and characters per row.
 */
public class PercentEditText extends TextInputEditText implements IEditText {
    /**
     * Enforces rows and cols on every edit. It ignores the nested call caused by its own setText
     * so it does not re-enter itself.
     */
    TextWatcher sizeWatcher = new TextWatcherImpl() {
        private boolean editing;

        @Override
        public void afterTextChanged(Editable s) {
            if (editing) {
                return;
            }
            editing = true;
            final String input = s.toString();
            String result = input;
            //only if we have cols set
            if (cols < Integer.MAX_VALUE) {
                //inject line breaks to keep specific char count per each row
                // Every line longer than cols chars is broken after each cols chars. With cols 4,
                // "abcde" becomes "abcd\ne" and "axbcd" becomes "axbc\nd". The replaceAll below
                // then cuts every line to at most cols chars, since '.' stops at line breaks.
                result = result.replaceAll("([^\n]{" + cols + "})(?=[^\n])", "$1\n");

                //remove rest of cols at each row
                result = result.replaceAll("([^\n]{" + cols + "}).*", "$1");

            }

            //only if we have rows limit set
            if (rows < Integer.MAX_VALUE) {
                // Keeps the first rows - 1 lines plus the rows-th line and drops the rest. With
                // rows 2, "a\nb\nc" becomes "a\nb".
                result = result.replaceFirst("(([^\n]*\n){" + (rows - 1) + "}.*)[\\s\\S]*", "$1");
            }

            //only replace the text when its length has changed
            if (result.length() != input.length()) {
                // Equal-length results stay as typed. Otherwise the text is replaced and the
                // cursor goes to the end.
                setText(result);
                setSelection(result.length());
            }
            editing = false;
        }
    };
    private TextResource textResource;
    private int rows = Integer.MAX_VALUE;
    private int cols = Integer.MAX_VALUE;
    /**
     * Defaults to 100% of the content height until set otherwise.
     */
    private DimensionUnit rawTextSize = new DimensionUnit(100f, "%");
    private List<TextWatcher> watchers = new ArrayList<>();

    public PercentEditText(final Context context) {
        super(context);
        init();
    }

    public PercentEditText(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        init();
        applyAttrs(attrs);
    }

    public PercentEditText(final Context context, final AttributeSet attrs, final int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
        applyAttrs(attrs);
    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldW, final int oldH) {
        super.onSizeChanged(w, h, oldW, oldH);
        // Percent sizes depend on height, so the stored size is resolved again after every resize.
        setTextSize(rawTextSize);
    }

    @Override
    public void setShrinkMode(String shrinkMode) {
        //Nothing to do
    }

    @Override
    public void setTextSize(final DimensionUnit textSize) {
        rawTextSize = textSize;
        if (rawTextSize.type.equalsIgnoreCase("%")) {
            // Percent is resolved against the height from UIUtils.getContentH. Other units pass
            // straight through with their own unit type.
            final int parentHeight = UIUtils.getContentH(this, 0);
            setTextSize(TypedValue.COMPLEX_UNIT_PX, rawTextSize.getSizeInPixel(getContext(), parentHeight));
        } else {
            setTextSize(rawTextSize.getComplexUnitType(), rawTextSize.size);
        }
    }

    @Override
    public void setTextGravity(final int gravity) {
        setGravity(gravity);
    }

    @Override
    public PercentEditText getEditText() {
        return this;
    }

    @Override
    public TextResource getTextResource() {
        if (textResource == null) {
            textResource = new TextResource();
            textResource.init();
        }
        return textResource;
    }

    //Rows and cols limits are enforced by sizeWatcher
    @Override
    public void setMaxRowsAndCols(final Integer rows, final Integer cols) {
        // A null argument keeps the current limit; Integer.MAX_VALUE means no limit.
        if (rows != null) {
            this.rows = rows.intValue();
        }
        if (cols != null) {
            this.cols = cols.intValue();
        }
        // The watcher is attached when a limit is set and detached when both are unlimited.
        if (this.rows == Integer.MAX_VALUE && this.cols == Integer.MAX_VALUE) {
            removeTextChangedListener(sizeWatcher);
        } else {
            addTextChangedListener(sizeWatcher);
        }
    }

    @Override
    public void setInputTypeStr(final String inputTypeStr) {
        // inputTypeStr must be non-null. Checks are substring matches in this order and the first
        // hit wins, so "password" together with "number" gives a masked numeric field.
        if (inputTypeStr.contains("password") && inputTypeStr.contains("number")) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
            setTransformationMethod(PasswordTransformationMethod.getInstance());
            setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        } else if (inputTypeStr.contains("password")) {
            setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        } else if (inputTypeStr.contains("number")) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (inputTypeStr.contains("tel")) {
            setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (inputTypeStr.contains("no_autocorrection")) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else {
            setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    @Override
    public void setHintText(CharSequence hintText) {
        setHint(hintText);
    }

    @Override
    public void addTextChangedListener(TextWatcher watcher) {
        super.addTextChangedListener(watcher);
        // sizeWatcher is added by setMaxRowsAndCols. Leaving it out keeps watchers from growing and
        // keeps clearTextChangeListeners from removing the limits.
        if (watcher != sizeWatcher) {
            watchers.add(watcher);
        }
    }

    /**
     * Removes only watchers added from outside; sizeWatcher stays registered.
     */
    public void clearTextChangeListeners() {
        for (TextWatcher watcher : watchers) {
            removeTextChangedListener(watcher);
        }
        watchers.clear();
    }

    private void applyAttrs(AttributeSet attrs) {
        Timber.d("applyAttrs(%s)", LogUtils.attrsToReadable(attrs));
        final TypedArray attrsArray = getContext().obtainStyledAttributes(attrs, R.styleable.QTText);
        final String fontFamily = attrsArray.getString(R.styleable.QTText_fontFamily);
        setTypeface(UIUtils.createTypefaceByName(getContext(), fontFamily), Typeface.NORMAL);

        // An absent or non-positive fontSize leaves the size unchanged. A positive one is taken as
        // pixels and stored, so a resize keeps it.
        final float textSize = attrsArray.getFloat(R.styleable.QTText_fontSize, -1);
        if (textSize > 0) {
            setTextSize(new DimensionUnit(textSize, "px"));
        }

        // Absent maxRows or maxCols default to no limit.
        final int rows = attrsArray.getInt(R.styleable.QTText_maxRows, Integer.MAX_VALUE);
        final int cols = attrsArray.getInt(R.styleable.QTText_maxCols, Integer.MAX_VALUE);
        setMaxRowsAndCols(rows, cols);
        attrsArray.recycle();
    }

    private void init() {
        // Multi-line is required for the row splitting done by sizeWatcher.
        setIncludeFontPadding(false);
        setSingleLine(false);
    }
}
