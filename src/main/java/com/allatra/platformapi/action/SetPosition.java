/*
 * Moves a target entity to a fixed integer position the instant the action starts. deserialize
 * converts the JSON coordinates with convertToAndroidCoords, create stores them through init, and
 * start applies them after the base start has run.
 */
package com.allatra.platformapi.action;

import com.allatra.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class SetPosition extends ActionInstant {
    private int _x;
    private int _y;

    protected final void init(int x, int y) {
        _x = x;
        _y = y;
    }

    @Override
    public void start(UIEntity target) {
        super.start(target);
        target.setPosition(_x, _y);
    }

    public static SetPosition create(int x, int y) {
        SetPosition action = new SetPosition();
        action.init(x, y);
        return action;
    }

    /** Static Constructed method, parses a JSONObject and returns a SetPosition from it. */
    public static SetPosition deserialize(UIEntity target, JSONObject actionJSONObject) throws JSONException {
        Point coords = convertToAndroidCoords(target, actionJSONObject.getInt("x"), actionJSONObject.getInt("y"));
        // Casting the converted coordinates to int truncates any fraction, so 12.7 becomes 12.
        return Action.setId(create((int) coords.x, (int) coords.y), actionJSONObject);
    }
}
