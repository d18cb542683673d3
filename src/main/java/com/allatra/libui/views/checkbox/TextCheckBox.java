/*
 * Text check box built on the platform CompoundButton. The button's own checked state drives the
 * background, a state-list drawable filled per state, and its change listener feeds the veto and
 * did-change listeners. A tap or a setChecked call reaches onCheck only after the button has
 * already flipped, and a veto flips it back, which re-enters onCheck. performChecked sets a
 * one-shot skip flag so that programmatic changes bypass both the veto and the notifications. Text
 * sizing is delegated to a percent text helper that is created on demand.
 */
package com.allatra.libui.views.checkbox;

import android.content.Context;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.utils.AttrsUtils;
import com.allatra.libui.utils.ResourceUtils;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.image.ResourceImageView;
import com.allatra.libui.views.text.IText;
import com.allatra.libui.views.text.PercentTextHelper;
import com.allatra.libui.views.text.TextResource;
import com.allatra.libui.views.view.DimensionUnit;

import java.util.ArrayList;
import java.util.List;

public class TextCheckBox extends CompoundButton implements CheckBox, IText {
    private StateListDrawable stateList;
    private PercentTextHelper textHelper;
    private TextResource textResource;
    private CheckBox.OnCheckWillChangeListener listener;
    private List<CheckBox.OnCheckDidChangeListener> didChangeListeners;
    /**
     * One-shot flag: when it is true, the next onCheck call is swallowed and the flag is cleared.
     */
    private boolean skipNextCheck;

    public TextCheckBox(Context context) {
        super(context);
        this.listener = defaultListener;
        this.didChangeListeners = new ArrayList<>();
        this.skipNextCheck = false;
        init();
    }

    public TextCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.listener = defaultListener;
        this.didChangeListeners = new ArrayList<>();
        this.skipNextCheck = false;
        applyAttrs(attrs);
        init();
    }

    public TextCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.listener = defaultListener;
        this.didChangeListeners = new ArrayList<>();
        this.skipNextCheck = false;
        applyAttrs(attrs);
        init();
    }

    @Override
    public ResourceImageView getResourceImageView() {
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The helper works out the measure sizes and passes them on to the platform measurement
        // through the callback.
        getHelper().onMeasure(widthMeasureSpec, heightMeasureSpec, (widthSize, heightSize) -> super.onMeasure(widthSize, heightSize));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        getHelper().onSizeChanged();
    }

    @Override
    public void setStates(List<ImageResource> states) {
        // Each of the three states gets either the image at that index or the default drawable.
        // Loaded images arrive through a callback, so they join the state list only when loading
        // finishes. They are sized to the view's current width and height, which are zero before
        // the first layout.
        for (int i = 0; i < STATES_NUM; i++) {
            int stateIndex = i;
            int[] state = CheckBox.stateByIndex(stateIndex);

            if (i < states.size()) {
                ResourceUtils.load(this, states.get(i), new Point(getWidth(), getHeight()), (stateDrawable) -> {
                    setState(state, stateDrawable);
                });
            } else {
                setState(state, CheckBox.defaultDrawableByIndex(getContext(), stateIndex));
            }
        }
    }

    @Override
    public void performChecked(boolean checked) {
        // The early return matters here. CompoundButton does not fire its listener for an
        // unchanged value, so a flag set anyway would stay set and swallow the next real change.
        if (isChecked() == checked) {
            return;
        }
        // The flag is set before setChecked because the platform calls the change listener, and so
        // onCheck, from inside setChecked.
        skipNextCheck = true;
        setChecked(checked);
    }

    @Override
    public void setCheckWillChangeListener(CheckBox.OnCheckWillChangeListener listener) {
        this.listener = listener != null ? listener : CheckBox.defaultListener;
    }

    @Override
    public void addCheckDidChangeListener(CheckBox.OnCheckDidChangeListener listener) {
        this.didChangeListeners.add(listener);
    }

    @Override
    public void clearDidChangeListeners() {
        this.didChangeListeners.clear();
    }

    @Override
    public void setTextSize(DimensionUnit textSize) {
        getHelper().setTextSize(textSize);
    }

    @Override
    public void setText(CharSequence text, TextView.BufferType type) {
        super.setText(text, type);
        // getHelper creates the helper on demand, so this also works when the TextView constructor
        // calls setText before this class's fields are set.
        getHelper().onSetText();
    }

    @Override
    public void setShrinkMode(String shrinkMode) {
        getHelper().setShrinkMode(shrinkMode);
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
        // Created and initialised once, on first request.
        if (textResource == null) {
            textResource = new TextResource();
            textResource.init();
        }
        return textResource;
    }

    private void notifyCheckDidChangeListeners(boolean checked) {
        for (CheckBox.OnCheckDidChangeListener listener : didChangeListeners) {
            listener.onCheckChanged(this, checked);
        }
    }

    private void setState(int[] state, Drawable resource) {
        // StateListDrawable matches entries in the order they were added. An entry from an earlier
        // setStates call therefore takes precedence over a later one for the same state.
        stateList.addState(state, resource);
    }

    private void onCheck(boolean checked) {
        if (skipNextCheck) {
            skipNextCheck = false;
            return;
        }

        // Example: a tap on an unchecked box flips it to true. If the listener returns false,
        // setChecked(false) flips it back and re-enters onCheck with false, which asks the
        // listener again; if that call approves, onCheckChanged(false) fires.
        boolean isFinalState = listener.onCheckWillChange(this, checked);
        if (isFinalState) {
            notifyCheckDidChangeListeners(checked);
        } else {
            setChecked(!checked);
        }
    }

    private void init() {
        setOnCheckedChangeListener((buttonView, isChecked) -> onCheck(isChecked));
        stateList = new StateListDrawable();
        // The state list serves as the background, so per-state images appear there rather than as
        // a button drawable.
        UIUtils.setBackgroundDrawable(this, stateList);
        setIncludeFontPadding(false);
        setGravity(Gravity.CENTER);
        // In the attribute constructors this runs after applyAttrs, so these values override any
        // gravity or single-line setting the attribute parsers applied.
        setSingleLine(true);
    }

    private void applyAttrs(AttributeSet attr) {
        AttrsUtils.parseITextAttrs(getContext(), attr, this);
        AttrsUtils.parseCheckBoxAttrs(getContext(), attr, this);
    }

    private PercentTextHelper getHelper() {
        if (textHelper == null) {
            textHelper = new PercentTextHelper(this);
        }
        return textHelper;
    }

}
