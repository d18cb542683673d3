/*
 * Fades the target out by setting its alpha to 1 minus the progress, so the alpha goes from 1 to
 * 0. Example: progress 0.25 gives alpha 0.75. Reversing gives a FadeIn of the same duration.
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class FadeOut extends ActionInterval {
    @Override
    public void update(float time) {
        _target.setAlpha(1 - time);
    }

    @Override
    public Finite reverse() {
        return FadeIn.create(getDuration());
    }

    public static FadeOut create(float duration) {
        FadeOut action = new FadeOut();
        action.init(duration);
        return action;
    }

    public static FadeOut deserialize(UIEntity target, JSONObject jsonobject) throws JSONException {
        FadeOut action = create((float) jsonobject.getDouble("duration"));
        return Action.setId(action, jsonobject);
    }
}
