package com.allatra.platformapi.action;

import com.allatra.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** Rotates a entity a given angle in degrees, relative to its current rotation. */
public class RotateBy extends ActionInterval {
    /** Change in rotation, in degrees, relative to the current rotation. */
    protected float _angle;
    /** Used to extract current entity's rotation when Action's start() method is called. */
    protected float _startAngle;

    protected void init(float duration, float angle) {
        super.init(duration);
        _angle = angle;
    }

    @Override
    public void start(UIEntity target) {
        super.start(target);
        // The rotation is captured when the action starts, so the change is applied relative to
        // that moment and not to zero.
        _startAngle = target.getRotation();
    }

    @Override
    public void update(float time) {
        if (_target != null) {
            // Time is normalized progress. For a start of 30, an angle of 90 and time 0.5, the
            // result is 75; at time 1 it is exactly start plus angle.
            _target.setRotation(_startAngle + _angle * time);
        }
    }

    /** Static constructor method, creates and returns a new RotateBy object */
    public static RotateBy create(float duration, float deltaAngle) {
        RotateBy action = new RotateBy();
        action.init(duration, deltaAngle);
        return action;
    }

    /** Static constructor method, creates, initializes and returns a new RotateBy object from JSONObject representation */
    public static RotateBy deserialize(UIEntity target, JSONObject actionJSONObject) throws JSONException {
        return Action.setId(create((float) actionJSONObject.getDouble("duration"), (float) actionJSONObject.getDouble("angle")), actionJSONObject);
    }
}
