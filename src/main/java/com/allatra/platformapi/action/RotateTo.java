package com.allatra.platformapi.action;

import com.allatra.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** Rotates a entity to a given angle in degrees. */
public class RotateTo extends ActionInterval {
    /** Rotation angle in degrees. */
    protected float _destinationAngle;
    /** Used to extract current entity's rotation when Action's start() method is called. */
    protected float _startAngle;
    /** Diff angle calculated from start rotation to destination one, kept within [-180, 180]. */
    protected float _diffAngle;

    protected final void init(float duration, float destinationAngle) {
        super.init(duration);
        _destinationAngle = destinationAngle;
    }

    @Override
    public void start(UIEntity target) {
        super.start(target);
        _startAngle = target.getRotation();
        // Reduces the start angle into (-360, 360) and keeps its sign, so 450 becomes 90 and -450
        // becomes -90.
        if (_startAngle > 0) {
            _startAngle = _startAngle % 360f;
        } else {
            _startAngle = _startAngle % -360f;
        }
        _diffAngle = _destinationAngle - _startAngle;
        // Picks the shorter direction. Start 10 and destination 350 give a difference of 340,
        // which becomes -20.
        if (_diffAngle > 180) {
            _diffAngle -= 360;
        }
        if (_diffAngle < -180) {
            _diffAngle += 360;
        }
    }

    @Override
    public void update(float time) {
        if (_target != null) {
            // At time 1 the rotation equals the destination modulo 360, not necessarily the
            // destination value itself.
            _target.setRotation(_startAngle + _diffAngle * time);
        }
    }

    /** Static constructor method, creates and returns a new RotateTo object */
    public static RotateTo create(float duration, float deltaAngle) {
        // The second argument is stored as the destination angle.
        RotateTo action = new RotateTo();
        action.init(duration, deltaAngle);
        return action;
    }

    /** Static constructor method, creates, initializes and returns a new RotateTo object from JSONObject representation */
    public static RotateTo deserialize(UIEntity target, JSONObject actionJSONObject) throws JSONException {
        return Action.setId(create((float) actionJSONObject.getDouble("duration"),
                (float) actionJSONObject.getDouble("angle")), actionJSONObject);
    }
}
