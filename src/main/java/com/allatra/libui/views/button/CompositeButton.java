/*
 * A framed button made of an inflated image view and text view whose look changes with its state.
 * Button data stores defaults, per-state parameters and image resources, and compileStates merges
 * them into one ButtonStateData for each State. The enum order decides which list entry belongs to
 * which state. When Android's drawable state changes, the button picks a State and applies that
 * entry's background, opacity, border, text and image. Images arrive either directly or through a
 * loader cache.
 */
package com.allatra.libui.views.button;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;

import com.allatra.commons.utils.LogUtils;
import com.allatra.libui.R;
import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.storage.CommandBatchRendererCache;
import com.allatra.libui.utils.DataUtils;
import com.allatra.libui.utils.UIUtils;
import com.allatra.libui.views.framelayout.BorderedFrameLayout;
import com.allatra.libui.views.image.ImageContainerView;
import com.allatra.libui.views.image.ImageData;
import com.allatra.libui.views.text.PercentTextView;
import com.allatra.libui.views.text.TextData;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import timber.log.Timber;

public class CompositeButton extends BorderedFrameLayout {

  private ImageContainerView imageView;
  private PercentTextView textView;

  /**
   * Loads "bin" image resources into the image view.
   */
  private CommandBatchRendererCache cache = new CommandBatchRendererCache();

  /**
   * Filled only by compileStates; before that, state changes apply nothing.
   */
  private Map<State, ButtonStateData> stateMap = new EnumMap<>(State.class);
  private List<ImageResource> imageResources = new ArrayList<>();
  private List<ButtonStateData> stateParams = new ArrayList<>();

  private ImageData defaultImageData;
  private TextData defaultTextData;

  private State state = State.ACTIVE;

  public CompositeButton(@NonNull Context context) {
    super(context);
    initUI();
  }

  public CompositeButton(@NonNull Context context,
                         @Nullable AttributeSet attrs) {
    super(context, attrs);
    initUI();
    applyAttrs(attrs);
  }

  public CompositeButton(@NonNull Context context,
                         @Nullable AttributeSet attrs,
                         @AttrRes int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initUI();
    applyAttrs(attrs);
  }

  /**
   * Disabled outranks pressed, which outranks active; this method never selects HOVER.
   */
  @Override
  protected void drawableStateChanged() {
    super.drawableStateChanged();
    int[] drawableState = getDrawableState();
    boolean isEnabled = false, isPressed = false;
    for (int aDrawableState : drawableState) {
      if (aDrawableState == android.R.attr.state_enabled) {
        isEnabled = true;
      }
      if (aDrawableState == android.R.attr.state_pressed) {
        isPressed = true;
      }
    }
    if (!isEnabled) {
      onState(State.DISABLED);
    } else if (isPressed) {
      onState(State.PRESSED);
    } else {
      onState(State.ACTIVE);
    }
  }


  @Override
  public void setTag(int key, Object tag) {
    super.setTag(key, tag);
    // These child views exist only after initUI, which every constructor calls first.
    imageView.setTag(key, tag);
    textView.setTag(key, tag);
  }


  public void updateDefaultImageData(ImageData defaultImageData) {
    this.defaultImageData = defaultImageData;
  }

  /**
   * Text data is pushed into the text view at once and kept for later merges into each state's
   * text parameters.
   */
  public void setDefaultTextData(TextData textData) {
    defaultTextData = textData;
    textData.injectData(this, textView);
  }

  public void setImageResources(List<ImageResource> imageResources) {
    this.imageResources = imageResources;
  }

  public void setStates(List<ButtonStateData> stateParams) {
    this.stateParams = stateParams;
  }

  /**
   * State i takes entry i of imageResources and stateParams in enum order, so index 2 belongs to
   * PRESSED. Each state starts from the current alpha, background and border. The default image
   * and text data, the resource and the state parameters are then merged in that order. Afterwards
   * the current state is reapplied.
   */
  public void compileStates() {
    stateMap.clear();

    List<ButtonStateData> buttonStatesList = createButtonStateParams();
    Map<State, ButtonStateData> statesMap = new EnumMap<>(State.class);

    for (int i = 0; i < State.values().length; i++) {
      State state = State.values()[i];

      ButtonStateData buttonStateData = buttonStatesList.get(i);
      if (defaultImageData != null) {
        DataUtils.merge(buttonStateData.imageParams, defaultImageData, false);
      }
      if (defaultTextData != null && defaultTextData.params != null) {
        DataUtils.merge(buttonStateData.textParams, defaultTextData.params);
      }
      if (imageResources.size() > i && imageResources.get(i) != null) {
        if (buttonStateData.imageParams.imageRes == null) {
          buttonStateData.imageParams.imageRes = new ImageResource();
        }
        DataUtils.merge(buttonStateData.imageParams.imageRes, imageResources.get(i), false);
      }
      if (stateParams.size() > i && stateParams.get(i) != null) {
        DataUtils.merge(buttonStateData, stateParams.get(i), false);
      }
      statesMap.put(state, buttonStateData);
    }

    stateMap.putAll(statesMap);
    prepareState(state);
  }

  private void onState(State buttonState) {
    // Once disabled, only ACTIVE leaves that state; for example, DISABLED followed by PRESSED is
    // ignored.
    if (state == State.DISABLED && buttonState != State.ACTIVE)
      return;

    // A repeat of the current state does not reapply it.
    if (buttonState != state) {
      state = buttonState;
      prepareState(buttonState);
    }
  }

  private void prepareState(State state) {
    ButtonStateData stateData = stateMap.get(state);
    if (stateData == null)
      return;
    applyState(stateData);
  }

  private void applyState(ButtonStateData state) {
    if (state == null) {
      return;
    }
    state.injectBackgroundColor(this);
    state.injectOpacity(this);
    state.injectOrRemoveBorder(this);
    state.textParams.injectTextParams(textView);
    state.imageParams.injectData(this, imageView);
    applyResource(state);
  }

  /**
   * Nothing is applied when the resource has no URL. "raster" images are set directly, "bin"
   * images load through the cache with a no-op callback, and other types are ignored.
   */
  private void applyResource(ButtonStateData stateData) {
    ImageResource imageResource = stateData.imageParams.imageRes;
    if (imageResource == null || imageResource.getUrl(this) == null) {
      return;
    }

    switch (imageResource.getType(this)) {
      case "raster":
        imageView.getResourceImageView().setResource(imageResource);
        break;
      case "bin":
        cache.loadResourceInTo(imageResource, imageView.getResourceImageView(), () -> {
        });
        break;
    }
  }

  protected void initUI() {
    LayoutInflater.from(getContext()).inflate(R.layout.button, this, true);
    imageView = (ImageContainerView) findViewById(R.id.image);
    textView = (PercentTextView) findViewById(R.id.text);
    setFocusable(true);
  }

  private void applyAttrs(AttributeSet attrs) {
    Timber.d("applyAttrs(%s)", LogUtils.attrsToReadable(attrs));
    TypedArray ta = getContext().obtainStyledAttributes(
        attrs, R.styleable.CompositeButton);
    String ttfName = ta.getString(R.styleable.CompositeButton_fontFamily);
    if (ttfName != null) {
      textView.setTypeface(UIUtils.createTypefaceByName(getContext(), ttfName), Typeface.NORMAL);
    }
    // A missing attribute gives -1, and that, zero or NaN all fall back to 100 pixels.
    float textSize = ta.getFloat(R.styleable.CompositeButton_fontSize, -1);
    if (!(textSize > 0)) {
      textSize = 100.0f;
    }
    textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
    // Releases the styled attribute array once both values are read.
    ta.recycle();
  }

  private List<ButtonStateData> createButtonStateParams() {
    List<ButtonStateData> outerStates = new ArrayList<>();
    for (int i = 0; i < State.values().length; i++) {
      ButtonStateData innerState = new ButtonStateData();
      innerState.opacity = getAlpha();
      // The border object is shared with the border helper, not copied.
      innerState.bgColor = borderHelper.getBackgroundColor();
      innerState.border = borderHelper.getBorder();
      outerStates.add(innerState);
    }
    return outerStates;
  }

  /**
   * Declaration order matches the index order of imageResources and stateParams in compileStates.
   */
  private enum State {
    ACTIVE,
    HOVER,
    PRESSED,
    DISABLED
  }
}
