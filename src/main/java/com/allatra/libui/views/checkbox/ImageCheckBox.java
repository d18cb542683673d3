/*
 * Image-based check box view that shows one stored image per state: checked, unchecked or
 * disabled. A click reaches toggle through the click proxy; toggle asks the veto listener, and
 * then performChecked stores the flag, notifies the did-change listeners and redraws. setEnabled,
 * setStates and performChecked all end in applyState. applyState picks the image for the current
 * state and hands it either straight to the image view or to the batch-render cache, depending on
 * the resource type.
 */
package com.allatra.libui.views.checkbox;

import android.content.Context;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import com.allatra.commons.utils.listenerproxy.OnClickProxy;
import com.allatra.libui.resproviders.ImageResource;
import com.allatra.libui.storage.CommandBatchRendererCache;
import com.allatra.libui.utils.AttrsUtils;
import com.allatra.libui.utils.ResourceUtils;
import com.allatra.libui.views.image.ImageContainerView;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

public class ImageCheckBox extends ImageContainerView implements CheckBox {
    /**
     * Images keyed by state. A state that never received an image stays absent, and applyState
     * then keeps whatever image is already shown.
     */
    private Map<State, ImageResource> states;
    private CommandBatchRendererCache cache;
    private OnCheckWillChangeListener listener;
    private List<OnCheckDidChangeListener> didChangeListeners;
    /**
     * Carries both the internal toggle listener and any listeners callers add. Because of this,
     * setOnClickListener adds to the toggle behaviour instead of replacing it.
     */
    private OnClickProxy onClickProxy;

    private boolean isChecked;

    public ImageCheckBox(@NonNull Context context) {
        super(context);
        this.states = new EnumMap<>(State.class);
        this.cache = new CommandBatchRendererCache();
        this.didChangeListeners = new ArrayList<>();
        this.onClickProxy = new OnClickProxy();
        this.isChecked = false;
        this.listener = defaultListener;
        init();
    }

    public ImageCheckBox(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.states = new EnumMap<>(State.class);
        this.cache = new CommandBatchRendererCache();
        this.didChangeListeners = new ArrayList<>();
        this.onClickProxy = new OnClickProxy();
        this.isChecked = false;
        this.listener = defaultListener;
        init();
        // Runs after every field is set, because the parser receives this view and may call its
        // setters.
        applyAttrs(attrs);
    }

    public ImageCheckBox(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.states = new EnumMap<>(State.class);
        this.cache = new CommandBatchRendererCache();
        this.didChangeListeners = new ArrayList<>();
        this.onClickProxy = new OnClickProxy();
        this.isChecked = false;
        this.listener = defaultListener;
        init();
        applyAttrs(attrs);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        applyState();
    }

    @Override
    public void setOnClickListener(@Nullable View.OnClickListener l) {
        onClickProxy.addListener(l);
    }

    public void removeOnClickListener(View.OnClickListener l) {
        onClickProxy.removeListener(l);
    }

    @Override
    public void setCheckWillChangeListener(OnCheckWillChangeListener listener) {
        // A null listener falls back to the approve-all default, so setChecked never has to check
        // for null.
        this.listener = listener != null ? listener : defaultListener;
    }

    @Override
    public void addCheckDidChangeListener(OnCheckDidChangeListener listener) {
        this.didChangeListeners.add(listener);
    }

    @Override
    public void clearDidChangeListeners() {
        this.didChangeListeners.clear();
    }

    @Override
    public void setStates(List<ImageResource> resources) {
        // Entry i of the list goes to State.values()[i]. For example, with a two-item list only
        // CHECKED and UNCHECKED are replaced, and DISABLED keeps any earlier image; null entries
        // are skipped the same way.
        for (int i = 0; i < State.values().length; i++) {
            State state = State.values()[i];
            ImageResource resource = i < resources.size() ? resources.get(i) : null;
            if (resource != null) {
                ResourceUtils.preloadResource(this, resource);
                this.states.put(state, resource);
            }
        }

        applyState();
    }

    @Override
    public boolean isChecked() {
        return this.isChecked;
    }

    @Override
    public void setChecked(boolean checked) {
        // This path asks the veto listener first; calling performChecked directly bypasses it.
        boolean isFinalState = listener.onCheckWillChange(this, checked);
        if (isFinalState) {
            performChecked(checked);
        }
    }

    @Override
    public void performChecked(boolean checked) {
        // A disabled box ignores the change entirely, including the did-change notifications.
        if (!isEnabled()) {
            return;
        }

        isChecked = checked;
        // Listeners are notified even when the value does not change. For example,
        // setChecked(true) on a checked box still fires onCheckChanged(true).
        notifyCheckDidChangeListeners(isChecked);
        applyState();
    }

    private void notifyCheckDidChangeListeners(boolean checked) {
        for (OnCheckDidChangeListener listener : didChangeListeners) {
            listener.onCheckChanged(this, checked);
        }
    }

    private void applyAttrs(AttributeSet attributeSet) {
        AttrsUtils.parseCheckBoxAttrs(getContext(), attributeSet, this);
    }

    private void init() {
        onClickProxy.addListener(v -> toggle());
        // setOnClickListener is overridden here to feed the proxy, so super must be called to
        // reach the real View method.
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
        } else {
            return isChecked ? State.CHECKED : State.UNCHECKED;
        }
    }

    private void applyState() {
        ImageResource resource = states.get(getCurrentState());

        // Nothing is drawn when the image is missing or has no URL for this view.
        if (resource == null || resource.getUrl(this) == null) {
            return;
        }

        String type = resource.getType(this);
        // Only "raster" and "bin" are handled; any other type leaves the shown image unchanged.
        switch (type) {
            case "raster":
                getResourceImageView().setResource(resource);
                break;
            case "bin":
                // The completion callback is empty, so nothing runs once the cache finishes
                // loading.
                cache.loadResourceInTo(resource, getResourceImageView(), () -> {
                });
                break;
        }
    }

    public enum State {
        CHECKED,
        UNCHECKED,
        DISABLED
    }

}
