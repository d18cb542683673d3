/*
 * Fades the target from the alpha it has when started to a fixed final alpha, interpolating
 * linearly with the progress.
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class FadeTo extends ActionInterval {
    protected float _fromOpacity;
    protected float _toOpacity;

    protected final void init(float duration, float opacity) {
        super.init(duration);
        _toOpacity = opacity;
    }

    public void start(UIEntity target) {
        super.start(target);
        // The starting alpha is read at start rather than at init, so the fade begins from the
        // alpha the target has when the action runs; this reads the target parameter directly, so
        // the target must not be null.
        _fromOpacity = target.getAlpha();
    }

    public void update(float time) {
        // Example: a fade from 1.0 to 0.2 at progress 0.5 gives alpha 0.6.
        _target.setAlpha(_fromOpacity + (_toOpacity - _fromOpacity) * time);
    }

    public static FadeTo create(float duration, float opacity) {
        FadeTo action = new FadeTo();
        action.init(duration, opacity);
        return action;
    }

    public static FadeTo deserialize(UIEntity target, JSONObject jsonobject) throws JSONException {
        FadeTo action = create((float) jsonobject.getDouble("duration"), (float) jsonobject.getDouble("toOpacity"));
        return Action.setId(action, jsonobject);
    }
}
