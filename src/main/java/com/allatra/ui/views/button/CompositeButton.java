/*
 * A button made of an inflated image view and text view inside a bordered frame layout, whose look
 * follows its interaction state. Callers supply default image and text data, per-state image
 * resources and per-state parameters, then call compileStates, which merges them into one
 * ButtonStateData per state and applies the current state. After that, drawableStateChanged maps
 * the platform's enabled and pressed flags to a state, and onState applies that state's
 * background, opacity, border, text and image only when the state actually changes.
 */
package com.allatra.ui.views.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;

import com.allatra.commons.utils.LogUtils;
import com.allatra.ui.R;
import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.storage.CommandBatchRendererCache;
import com.allatra.ui.utils.DataUtils;
import com.allatra.ui.utils.UIUtils;
import com.allatra.ui.views.framelayout.BorderedFrameLayout;
import com.allatra.ui.views.image.ImageContainerView;
import com.allatra.ui.views.image.ImageData;
import com.allatra.ui.views.text.PercentTextView;
import com.allatra.ui.views.text.TextData;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class CompositeButton extends BorderedFrameLayout {
    private ImageContainerView imageView;
    private PercentTextView textView;

    /**
     * Filled only by compileStates; until then prepareState finds nothing and state changes draw
     * nothing.
     */
    private Map<State, ButtonStateData> stateMap = new EnumMap<>(State.class);
    private CommandBatchRendererCache cache = new CommandBatchRendererCache();

    private ImageData defaultImageData;
    private TextData defaultTextData;
    private List<ImageResource> imageResources = new ArrayList<>();
    private List<ButtonStateData> stateParams = new ArrayList<>();

    private State state = State.ACTIVE;

    public CompositeButton(Context context) {
        super(context);
        initUI();
    }

    public CompositeButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initUI();
        applyAttrs(attrs);
    }

    public CompositeButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initUI();
        applyAttrs(attrs);
    }

    /**
     * Disabled wins over pressed, and pressed wins over active; HOVER is never chosen here.
     */
    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        boolean isPress = false;
        boolean isEnabled = false;
        for (int state : getDrawableState()) {
            if (state == android.R.attr.state_enabled) isEnabled = true;
            else if (state == android.R.attr.state_pressed) isPress = true;
        }
        if (!isEnabled) {
            onState(State.DISABLED);
        } else if (isPress) {
            onState(State.PRESSED);
        } else {
            onState(State.ACTIVE);
        }
    }

    /**
     * The tag is copied to both child views so lookups by key also work on them.
     */
    @Override
    public void setTag(int key, Object tag) {
        super.setTag(key, tag);
        imageView.setTag(key, tag);
        textView.setTag(key, tag);
    }

    public void updateDefaultImageData(ImageData data) {
        this.defaultImageData = data;
    }

    /**
     * Text data is injected into the text view at once, while image data is only stored for
     * compileStates.
     */
    public void setDefaultTextData(TextData data) {
        this.defaultTextData = data;
        this.defaultTextData.injectData(this, textView);
    }

    public void setImageResources(List<ImageResource> imageResources) {
        this.imageResources = imageResources;
    }

    public void setStates(List<ButtonStateData> stateParams) {
        this.stateParams = stateParams;
    }

    /**
     * Layers for each state i, in enum order: a fresh snapshot of alpha, background and border;
     * the default image data; the default text params; imageResources[i]; and stateParams[i]. A
     * list shorter than four skips the missing states. For example, two image resources give
     * images only to ACTIVE and HOVER.
     */
    public void compileStates() {
        stateMap.clear();
        List<ButtonStateData> resultStates = createButtonStateParams();
        Map<State, ButtonStateData> states = new EnumMap<>(State.class);

        for (int i = 0; i < State.values().length; i++) {

            State state = State.values()[i];
            ButtonStateData data = resultStates.get(i);

            if (defaultImageData != null) {
                DataUtils.merge(data.imageParams, this.defaultImageData, false);
            }
            if (defaultTextData != null && defaultTextData.params != null) {
                DataUtils.merge(data.textParams, this.defaultTextData.params);
            }
            if (imageResources.size() > i && imageResources.get(i) != null) {
                if (data.imageParams.imageRes == null) {
                    data.imageParams.imageRes = new ImageResource();
                }
                DataUtils.merge(data.imageParams.imageRes, imageResources.get(i), false);
            }
            if (stateParams.size() > i && stateParams.get(i) != null) {
                DataUtils.merge(data, stateParams.get(i), false);
            }
            states.put(state, data);
        }

        stateMap.putAll(states);

        // Reapplies the current state so the new data shows without waiting for a state change.
        prepareState(state);
    }

    /**
     * Once DISABLED, only ACTIVE leaves it; a press reported while disabled is ignored.
     */
    private void onState(State state) {
        if (this.state == State.DISABLED && state != State.ACTIVE) {
            return;
        }

        if (state == this.state) {
            return;
        }
        this.state = state;
        prepareState(state);
    }

    private void prepareState(State state) {
        ButtonStateData stateData = stateMap.get(state);
        if (stateData == null) {
            return;
        }
        applyState(stateData);
    }

    private void applyState(ButtonStateData stateData) {
        if (stateData == null) {
            return;
        }
        stateData.injectBgColor(this);
        stateData.injectBackground(this);
        stateData.injectOpacity(this);
        stateData.injectOrRemoveBorder(this);
        stateData.textParams.injectTextParams(this.textView);
        stateData.imageParams.injectData(this, this.imageView);
        applyResource(stateData);
    }

    /**
     * "bin" resources load through the render cache with an empty completion callback, and
     * "raster" ones are set directly. Any other type, and a resource without a URL, leaves the
     * image untouched.
     */
    private void applyResource(ButtonStateData stateData) {
        ImageResource imageRes = stateData.imageParams.imageRes;
        if (imageRes == null || imageRes.getUrl(this) == null) {
            return;
        }
        switch (imageRes.getType(this)) {
            case "bin":
                cache.loadResourceInTo(imageRes, imageView.getResourceImageView(),
                        () -> {});
                break;
            case "raster":
                imageView.getResourceImageView().setResource(imageRes);
                break;
        }
    }

    protected void initUI() {
        LayoutInflater.from(getContext()).inflate(R.layout.button, this, true);
        imageView = findViewById(R.id.image);
        textView = findViewById(R.id.text);
        setFocusable(true);
    }

    private void applyAttrs(AttributeSet attrs) {
        Timber.d("applyAttrs(%s)", LogUtils.attrsToReadable(attrs));
        TypedArray styled = getContext().obtainStyledAttributes(attrs, R.styleable.CompositeButton);
        String fontFamily = styled.getString(R.styleable.CompositeButton_fontFamily);
        if (fontFamily != null) {
            textView.setTypeface(UIUtils.createTypeface(getContext(), fontFamily), Typeface.NORMAL);
        }
        float maxTextSize = styled.getFloat(R.styleable.CompositeButton_fontSize, -1);
        // Written as a negated comparison so a missing, zero, negative or NaN size falls back to
        // 100 px.
        if (!(maxTextSize > 0)) {
            maxTextSize = 100;
        }
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, maxTextSize);
        styled.recycle();
    }

    /**
     * Every state receives the same Border instance from the helper, so merging into one state's
     * border may change the others.
     */
    private List<ButtonStateData> createButtonStateParams() {
        List<ButtonStateData> result = new ArrayList<>();
        for (int i = 0; i < State.values().length; i++) {
            ButtonStateData data = new ButtonStateData();
            data.opacity = getAlpha();
            data.bgColor = borderHelper.getBackgroundColor();
            data.border = borderHelper.getBorder();
            result.add(data);
        }
        return result;
    }

    /**
     * The ordinal order is the index order of imageResources and stateParams in compileStates.
     */
    private enum State {
        ACTIVE,
        HOVER,
        PRESSED,
        DISABLED
    }
}
