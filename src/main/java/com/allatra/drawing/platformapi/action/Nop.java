/*
 * Does nothing for its duration: update is not overridden, so the action only occupies time until
 * isDone. deserialize reads "duration", and a duration of zero becomes 0.05 s through
 * ActionInterval.init.
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class Nop extends ActionInterval {
    public static Nop create(float duration) {
        Nop action = new Nop();
        action.init(duration);
        return action;
    }

    public static Nop deserialize(UIEntity target, JSONObject jsonobject) throws JSONException {
        Nop action = create((float) jsonobject.getDouble("duration"));
        return Action.setId(action, jsonobject);
    }
}
