/*
 * Implements a checkbox on top of CompoundButton that shows text over a StateListDrawable
 * background holding one drawable per state, and sizes its text with a PercentTextHelper. Checked
 * changes arrive through CompoundButton's change listener and go to onCheck. onCheck asks the
 * will-change listener after the change has happened, undoes it if vetoed, and otherwise notifies
 * did-change listeners. performChecked sets a one-shot skip flag, so a change made that way
 * bypasses both the veto and the notifications.
 */
package com.allatra.ui.views.checkbox;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.utils.AttrsUtils;
import com.allatra.ui.utils.ResourceUtils;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.image.ResourceImageView;
import com.allatra.ui.views.text.IText;
import com.allatra.ui.views.text.PercentTextHelper;
import com.allatra.ui.views.text.TextResource;
import com.allatra.ui.views.view.DimensionUnit;

import java.util.ArrayList;
import java.util.List;

public class TextCheckBox extends CompoundButton implements CheckBox, IText {
    private StateListDrawable stateList;
    private TextResource textResource;
    private PercentTextHelper textHelper;

    private OnCheckWillChangeListener listener = defaultListener;
    private List<OnCheckDidChangeListener> didChangeListeners = new ArrayList<>();

    /**
     * One-shot flag that performChecked sets so that onCheck ignores the change event it causes.
     */
    private boolean skipNextCheck = false;
    private boolean shouldReport = true;

    public TextCheckBox(Context context) {
        super(context);

        init();
    }

    public TextCheckBox(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);

        applyAttrs(attrs);
        init();
    }

    public TextCheckBox(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        applyAttrs(attrs);
        init();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        getHelper().onMeasure(widthMeasureSpec, heightMeasureSpec, super::onMeasure);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        getHelper().onSizeChanged();
    }

    @Override
    public void setStates(List<ImageResource> states) {
        // A missing list entry gets CheckBox's default drawable. Each drawable is appended to the
        // background StateListDrawable as it is handed over, and StateListDrawable uses the first
        // entry that matches the view's state.
        for (int i = 0; i < STATES_NUM; i++) {
            int[] state = CheckBox.stateByIndex(i);

            if (i >= states.size()) {
                setState(state, CheckBox.defaultDrawableByIndex(getContext(), i));
            } else {
                // The target size is the view's current width and height, which are zero before
                // the first layout.
                ResourceUtils.load(this, states.get(i), new Point(getWidth(), getHeight()), (drawable) -> {
                    setState(state, drawable);
                });
            }
        }
    }

    @Override
    public void performChecked(boolean isChecked) {
        // CompoundButton fires its change listener only when the value actually changes, so
        // without this return the skip flag would stay set and swallow the next real change.
        if (isChecked() == isChecked) {
            return;
        }

        skipNextCheck = true;
        setChecked(isChecked);
    }

    @Override
    public void setCheckWillChangeListener(OnCheckWillChangeListener listener) {
        this.listener = listener == null ? CheckBox.defaultListener : listener;
    }

    @Override
    public void addCheckDidChangeListener(OnCheckDidChangeListener listener) {
        didChangeListeners.add(listener);
    }

    @Override
    public void clearDidChangeListeners() {
        didChangeListeners.clear();
    }

    @Override
    public void setTextSize(DimensionUnit size) {
        getHelper().setTextSize(size);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);

        getHelper().onSetText();
    }

    @Override
    public void setShrinkMode(String mode) {
        getHelper().setShrinkMode(mode);
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        getHelper().setSingleLine(singleLine);
        super.setSingleLine(singleLine);
    }

    @Override
    public void setTextGravity(int gravity) {
        setGravity(gravity);
    }

    @Override
    public TextResource getTextResource() {
        // Created and initialized on first use.
        if (textResource == null) {
            textResource = new TextResource();
            textResource.init();
        }

        return textResource;
    }

    /**
     * Returns null, because the states are drawn as the background and not through an image view.
     */
    @Override
    public ResourceImageView getResourceImageView() {
        return null;
    }

    @Override
    public void linkify() {

    }

    @Override
    public void notifyLinkClicked(String url) {

    }

    @Override
    public void disableReporting() {
        shouldReport = false;
    }

    @Override
    public void enableReporting() {
        shouldReport = true;
    }

    private void notifyCheckDidChangeListeners(boolean isChecked) {
        if (!shouldReport) {
            return;
        }

        for (OnCheckDidChangeListener didChangeListener : didChangeListeners) {
            didChangeListener.onCheckChanged(this, isChecked);
        }
    }

    private void setState(int[] state, Drawable drawable) {
        stateList.addState(state, drawable);
    }

    private void onCheck(boolean isChecked) {
        if (skipNextCheck) {
            skipNextCheck = false;
            return;
        }

        // The button has already toggled by this point, so a veto undoes it by calling setChecked
        // with the old value, which raises this callback again with that value.
        if (listener.onCheckWillChange(this, isChecked)) {
            notifyCheckDidChangeListeners(isChecked);
        } else {
            setChecked(!isChecked);
        }
    }

    /**
     * Besides routing change events to onCheck, this sets centered, single-line text without font
     * padding.
     */
    private void init() {
        setOnCheckedChangeListener((buttonView, isChecked) -> onCheck(isChecked));

        stateList = new StateListDrawable();
        UIUtils.setBackgroundDrawable(this, stateList);
        setIncludeFontPadding(false);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
    }

    private void applyAttrs(@Nullable AttributeSet attrs) {
        AttrsUtils.parseITextAttrs(getContext(), attrs, this);
        AttrsUtils.parseCheckBoxAttrs(getContext(), attrs, this);
    }

    /**
     * Created lazily because overridden methods such as setText can run from the TextView
     * constructor, before this class's fields are initialized.
     */
    private PercentTextHelper getHelper() {
        if (textHelper == null) {
            textHelper = new PercentTextHelper(this);
        }

        return textHelper;
    }
}
