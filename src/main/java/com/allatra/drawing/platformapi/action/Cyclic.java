/*
 * Repeats an inner interval action indefinitely. Each step forwards dt to the inner action; when
 * that action finishes, it is stopped, restarted on the same target, and advanced by the time it
 * overshot. isDone is always false, so the manager keeps a Cyclic until removeAction or
 * removeAllActions drops it. Its own duration and elapsed time are not used by step.
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class Cyclic extends ActionInterval {
    protected ActionInterval _innerAction;

    protected final void init(ActionInterval action) {
        _innerAction = action;
    }

    @Override
    public void start(UIEntity target) {
        super.start(target);

        _innerAction.start(_target);
    }

    @Override
    public void step(float dt) {
        _innerAction.step(dt);
        if (_innerAction.isDone()) {
            _innerAction.stop();
            // Example: dt 0.033, duration 1 and elapsed 1.02 give diff 0.02.
            float diff = _innerAction.getElapsed() - _innerAction.getDuration();

            _innerAction.start(_target);

            // After start, the first step only resets the elapsed time to 0, so this zero step is
            // needed before the overshoot is added; otherwise diff would be lost.
            _innerAction.step(0f);
            _innerAction.step(diff);
        }
    }

    @Override
    public boolean isDone() {
        return false;
    }

    @Override
    public Finite reverse() {
        return Cyclic.create((ActionInterval) _innerAction.reverse());
    }

    public static Cyclic create(ActionInterval action) {
        Cyclic c = new Cyclic();
        c.init(action);
        return c;
    }

    public static Cyclic deserialize(UIEntity target, JSONObject jsonobject) throws JSONException {
        ActionInterval action = (ActionInterval) ActionFactory.create(jsonobject.getJSONObject("innerAction"), target);
        if (action == null) {
            throw new JSONException("Unrecognised innerAction");
        }
        Cyclic cyclic = create(action);
        return Action.setId(cyclic, jsonobject);
    }
}
