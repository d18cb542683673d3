/*
 * A Material edit field whose text size may be a percentage of its content height and whose input
 * type is derived from a type name plus current state. setTextSize stores the DimensionUnit, and
 * onSizeChanged reapplies it, so a "%" size is recomputed in pixels after each resize.
 * setInputTypeStr remembers the name. setMaxRowsAndCols, setMask and setImeOptions call it again
 * after changing what it reads: the active watchers in the GroupWatcher and the done flag. Editor
 * actions fan out to a list of listeners.
 */
package com.allatra.ui.views.text;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.os.Build;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputEditText;
import com.allatra.commons.utils.LogUtils;
import com.allatra.ui.R;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.text.mask.MaskPojo;
import com.allatra.ui.views.text.watchers.GroupWatcher;
import com.allatra.ui.views.text.watchers.MaskWatcher;
import com.allatra.ui.views.text.watchers.SizeWatcher;
import com.allatra.ui.views.view.DimensionUnit;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

import rx.functions.Action0;
import rx.functions.Action1;

import timber.log.Timber;

public class PercentEditText extends TextInputEditText implements IEditText {
    /**
     * Flags used for a multi-line field with active watchers; setSingleLine(true) replaces them
     * with TYPE_NULL, which is zero and adds no flags.
     */
    public static final int MULTILINE = InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES;
    private SizeWatcher sizeWatcher = new SizeWatcher();
    private MaskWatcher maskWatcher = new MaskWatcher();
    private GroupWatcher groupWatcher = new GroupWatcher(this);
    /**
     * Size used until another is set; as a "%" unit it is converted against the content height on
     * each resize.
     */
    private DimensionUnit rawTextSize = new DimensionUnit(100f, "%");
    /**
     * Hints accumulate: setHintResource merges into this instance instead of replacing it.
     */
    private TextResource hintResource = new TextResource();
    /**
     * Null until getTextResource first creates and initializes it.
     */
    private TextResource textResource;
    private String nextID;
    private String prevID;
    /**
     * Stored by setInputTypeStr, so every recomputation passes the last requested type.
     */
    private String inputType = "text";
    private int linesFlag = MULTILINE;
    /**
     * True only while the last setImeOptions value equals IME_ACTION_DONE exactly; a value with
     * extra flags OR'd in sets it false.
     */
    private boolean isWithDone = false;
    /**
     * Every listener here is called from onAction, in the order added.
     */
    private List<OnEditorActionListener> actionListeners = new ArrayList<>();
    private List<Action0> onKeyboardClosed = new ArrayList<>();

    public PercentEditText(Context context) {
        super(context);
        init();
    }

    public PercentEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
        applyAttrs(attrs);
    }

    public PercentEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
        applyAttrs(attrs);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Reapplied on each resize because a "%" size depends on the content height, which changes
        // with the view's size.
        setTextSize(rawTextSize);
    }

    @Override
    public void setTextSize(DimensionUnit rawTextSize) {
        this.rawTextSize = rawTextSize;
        // The type match ignores case, so "%" takes this branch. Its size goes through
        // getSizeInPixel against getContentH(this, 0) and is set as pixels. A unit such as "px"
        // instead passes its own complex unit and raw size straight to TextView.
        if (rawTextSize.type.equalsIgnoreCase("%")) {
            float pixels = this.rawTextSize.getSizeInPixel(getContext(), UIUtils.getContentH(this, 0));
            setTextSize(TypedValue.COMPLEX_UNIT_PX, pixels);
        } else {
            setTextSize(this.rawTextSize.getComplexUnitType(), this.rawTextSize.size);
        }
    }

    @Override
    public void setTextGravity(int gravity) {
        setGravity(gravity);
    }

    @Override
    public void linkify() {

    }

    @Override
    public void notifyLinkClicked(String tag) {

    }

    @Override
    public PercentEditText getPercentEditText() {
        return this;
    }

    @Override
    public void setShrinkMode(String shrinkMode) {

    }

    @Override
    public TextResource getTextResource() {
        if (textResource == null) {
            textResource = new TextResource();
            textResource.init();
        }
        return textResource;
    }

    @Override
    public void setMaxRowsAndCols(Integer rows, Integer cols) {
        sizeWatcher.setMaxRowsAndCols(rows, cols);
        // The watcher is removed only when both limits are Integer.MAX_VALUE; a single finite
        // limit keeps it in the group. The type is then recomputed because hasNodes may have
        // changed.
        if (sizeWatcher.rows == Integer.MAX_VALUE && sizeWatcher.cols == Integer.MAX_VALUE) {
            groupWatcher.removeNode(sizeWatcher);
        } else {
            groupWatcher.addNode(sizeWatcher);
        }
        setInputTypeStr(inputType);
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        linesFlag = singleLine ? InputType.TYPE_NULL : MULTILINE;
    }

    @Override
    public void setInputTypeStr(String s) {
        inputType = s;
        // Branches use substring tests, and the first match wins. "number_password" contains both
        // words, so it takes this branch. A name like "telephone_number" hits "number" before
        // "tel". Only names matching none of the words reach the done and watcher checks.
        if (s.contains("password") && s.contains("number")) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
            setTransformationMethod(PasswordTransformationMethod.getInstance());
            // super is called to bypass this class's override, which would recompute the input
            // type, re-enter this branch and recurse without end.
            super.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        } else if (s.contains("password")) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else if (s.contains("number")) {
            setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (s.contains("tel")) {
            setInputType(InputType.TYPE_CLASS_PHONE);
        } else if (s.contains("no_autocorrection")) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        } else if (isWithDone) {
            setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
        } else if (groupWatcher.hasNodes()) {
            setInputType(InputType.TYPE_CLASS_TEXT | linesFlag | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        } else {
            setInputType(InputType.TYPE_CLASS_TEXT);
        }
    }

    @Override
    public void setImeOptions(int imeOptions) {
        super.setImeOptions(imeOptions);
        // The type is recomputed because setInputTypeStr reads isWithDone.
        isWithDone = imeOptions == EditorInfo.IME_ACTION_DONE;
        setInputTypeStr(inputType);
    }

    @Override
    public void setHintResource(TextResource hintResource) {
        this.hintResource.merge(hintResource);
        // compile receives setHint as the callback that gets the result.
        this.hintResource.compile(this, this::setHint);
    }


    public void addOnKeyboardClosed(Action0 onKeyboardClosed) {
        this.onKeyboardClosed.add(onKeyboardClosed);
    }

    public void clearOnKeyboardClosed() {
        onKeyboardClosed.clear();
    }

    public void callOnKeyboardClosed() {
        for (Action0 action0 : onKeyboardClosed) {
            action0.call();
        }
    }

    public void addOnEditorActionListener(OnEditorActionListener onEditorActionListener) {
        actionListeners.add(onEditorActionListener);
    }

    public void clearActionListeners() {
        actionListeners.clear();
    }

    /**
     * maskPojo must be non-null because its pattern is read. An empty or null pattern removes the
     * mask watcher, and any other pattern adds it.
     */
    public void setMask(MaskPojo maskPojo) {
        maskWatcher.setMask(this, maskPojo);
        if (TextUtils.isEmpty(maskPojo.pattern)) {
            groupWatcher.removeNode(maskWatcher);
        } else {
            groupWatcher.addNode(maskWatcher);
        }
        setInputTypeStr(inputType);
    }

    public void setNextID(String nextID) {
        this.nextID = nextID;
    }

    public void setPrevID(String prevID) {
        this.prevID = prevID;
    }

    public void addInputChangedListener(Function1<String, Unit> callback) {
        groupWatcher.addCallback(callback);
    }

    public void setOnKeyPressed(Action1<String> onKeyPressed) {
        groupWatcher.setOnKeyPressed(onKeyPressed);
    }

    private boolean onAction(TextView view, int i, KeyEvent keyEvent) {
        for (OnEditorActionListener onEditorActionListener : actionListeners) {
            // Every listener is notified whatever it returns; returning false leaves the editor
            // action unconsumed, so default handling still runs.
            onEditorActionListener.onEditorAction(view, i, keyEvent);
        }
        return false;
    }

    private void applyAttrs(AttributeSet attrs) {
        Timber.d("applyAttrs(%s)", LogUtils.attrsToReadable(attrs));
        TypedArray ta = getContext().obtainStyledAttributes(attrs, R.styleable.QTText);
        String fontFamily = ta.getString(R.styleable.QTText_fontFamily);
        Typeface typeface = UIUtils.createTypeface(getContext(), fontFamily);
        setTypeface(typeface, Typeface.NORMAL);

        // Read as a pixel value and stored, so a resize keeps it. An absent or non-positive value
        // keeps the current size.
        float fontSize = ta.getFloat(R.styleable.QTText_fontSize, -1);
        if (fontSize > 0) {
            setTextSize(new DimensionUnit(fontSize, "px"));
        }

        // A missing attribute defaults to Integer.MAX_VALUE; if the size watcher ends up with both
        // limits at that value, it is removed from the group.
        int rows = ta.getInt(R.styleable.QTText_maxRows, Integer.MAX_VALUE);
        int cols = ta.getInt(R.styleable.QTText_maxCols, Integer.MAX_VALUE);
        setMaxRowsAndCols(rows, cols);
        // Recycled only after every attribute above has been read.
        ta.recycle();
    }

    private void init() {
        setIncludeFontPadding(false);
        setSingleLine(false);
        // setFocusedByDefault exists only from API 26, hence the guard.
        if (Build.VERSION.SDK_INT >= 26) {
            setFocusedByDefault(false);
        }
        // TextView holds a single editor-action listener, so another call to
        // setOnEditorActionListener would replace this hook and stop the listeners added via
        // addOnEditorActionListener from being called.
        setOnEditorActionListener(this::onAction);
    }
}
