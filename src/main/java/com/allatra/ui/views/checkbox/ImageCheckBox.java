/*
 * Implements a clickable checkbox that shows a different image when checked, unchecked or
 * disabled. A click toggles the value through setChecked, which asks the will-change listener
 * before performChecked stores the value, notifies did-change listeners and redraws. Every change
 * to the checked or enabled state ends in applyState. That method picks the image for the current
 * state and, depending on the resource type, either sets it directly or loads it through the
 * renderer cache.
 */
package com.allatra.ui.views.checkbox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.allatra.ui.listenerproxy.OnClickProxy;
import com.allatra.ui.resproviders.ImageResource;
import com.allatra.ui.storage.CommandBatchRendererCache;
import com.allatra.ui.utils.AttrsUtils;
import com.allatra.ui.utils.ResourceUtils;
import com.allatra.ui.views.image.ImageContainerView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageCheckBox extends ImageContainerView implements CheckBox {
    /**
     * Declaration order matters: setStates maps list index i to values()[i], which matches
     * stateByIndex's order of 0 checked, 1 unchecked, 2 disabled.
     */
    public enum State {
        CHECKED,
        UNCHECKED,
        DISABLED
    }

    /**
     * Holds one image per state; if the current state has no entry, applyState leaves the shown
     * image unchanged.
     */
    private Map<State, ImageResource> states = new EnumMap<>(State.class);
    private CommandBatchRendererCache cache = new CommandBatchRendererCache();
    private OnCheckWillChangeListener listener = defaultListener;

    private List<OnCheckDidChangeListener> didChangeListeners = new ArrayList<>();
    private OnClickProxy onClickProxy = new OnClickProxy();

    private boolean isChecked = false;
    /**
     * When false, did-change listeners are skipped, though the will-change listener is still
     * asked.
     */
    private boolean shouldReport = true;

    public ImageCheckBox(Context context) {
        super(context);

        init();
    }

    public ImageCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();
        applyAttrs(attrs);
    }

    public ImageCheckBox(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();

        applyAttrs(attrs);
    }

    @Override
    public void setEnabled(boolean isEnabled) {
        super.setEnabled(isEnabled);
        applyState();
    }

    /**
     * Adds the listener to the proxy instead of replacing the click listener, so the toggle
     * registered in init keeps running alongside the caller's listeners.
     */
    public void setOnClickListener(View.OnClickListener listener) {
        onClickProxy.addListener(listener);
    }

    public void removeOnClickListener(View.OnClickListener listener) {
        onClickProxy.removeListener(listener);
    }

    public void setCheckWillChangeListener(OnCheckWillChangeListener listener) {
        this.listener = listener == null ? CheckBox.defaultListener : listener;
    }

    public void addCheckDidChangeListener(OnCheckDidChangeListener listener) {
        didChangeListeners.add(listener);
    }

    public void clearDidChangeListeners() {
        didChangeListeners.clear();
    }

    /**
     * List entries past the third are ignored, and a missing or null entry keeps that state's
     * previous image. For example, a two-item list sets CHECKED and UNCHECKED and leaves DISABLED
     * as it was.
     */
    public void setStates(List<ImageResource> states) {
        for (int i = 0; i < State.values().length; i++) {
            State state = State.values()[i];
            ImageResource matcher = i < states.size() ? states.get(i) : null;

            if (matcher != null) {
                ResourceUtils.preloadResource(this, matcher);

                this.states.put(state, matcher);
            }
        }

        applyState();
    }

    @Override
    public boolean isChecked() {
        return isChecked;
    }

    @Override
    public void setChecked(boolean isChecked) {
        if (listener.onCheckWillChange(this, isChecked)) {
            performChecked(isChecked);
        }
    }

    @Override
    public void performChecked(boolean isChecked) {
        // When the view is disabled, the value and the image stay the same and no listener is
        // told. When enabled, listeners are notified even if the value is the same as before.
        if (isEnabled()) {
            this.isChecked = isChecked;

            notifyCheckDidChangeListeners(isChecked);
            applyState();
        }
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

    private void applyAttrs(AttributeSet attrs) {
        AttrsUtils.parseCheckBoxAttrs(getContext(), attrs, this);
    }

    private void init() {
        onClickProxy.addListener(view -> toggle());
        super.setOnClickListener(onClickProxy);
    }

    private void toggle() {
        if (!isEnabled()) {
            return;
        }

        setChecked(!isChecked);
    }

    private State getCurrentState() {
        if (!isEnabled()) {
            return State.DISABLED;
        }

        return isChecked ? State.CHECKED : State.UNCHECKED;
    }

    private void applyState() {
        ImageResource resource = states.get(getCurrentState());
        String url = resource == null ? null : resource.getUrl(this);

        if (url == null) {
            return;
        }

        // Only the "raster" and "bin" types are handled, and any other type leaves the image as it
        // is. A "bin" resource is loaded through this view's renderer cache with an empty
        // completion callback.
        switch (resource.getType(this)) {
            case "raster":
                getResourceImageView().setResource(resource);
                break;

            case "bin":
                cache.loadResourceInTo(resource, getResourceImageView(), () -> {
                });
                break;
        }
    }
}
