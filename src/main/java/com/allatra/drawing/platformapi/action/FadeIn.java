/*
 * Fades the target in by setting its alpha equal to the progress, from 0 at the start to 1 at the
 * end. Reversing gives a FadeOut of the same duration, and deserialize reads only "duration".
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class FadeIn extends ActionInterval {
    @Override
    public void update(float time) {
        _target.setAlpha(time);
    }

    @Override
    public Finite reverse() {
        return FadeOut.create(getDuration());
    }

    public static FadeIn create(float duration) {
        FadeIn action = new FadeIn();
        action.init(duration);
        return action;
    }

    public static FadeIn deserialize(UIEntity target, JSONObject jsonobject) throws JSONException {
        FadeIn action = create((float) jsonobject.getDouble("duration"));
        return Action.setId(action, jsonobject);
    }
}
