package com.allatra.platformapi.action;

import com.allatra.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Wraps an ActionInterval and scales the elapsed time fed to it by the speed factor.
 */
public class Speed extends Action {
    /** Inner action that's going to be executed at a different speed. */
    protected ActionInterval _innerAction = null;
    /** Speed at which the action is going to be executed. */
    protected float _speed;


    // BEGIN: Methods which override superclass ones

    /** Returns the state of the action. */
    @Override
    public boolean isDone() {
        // Completion follows the inner action. The inner action must have been set through create
        // or init first.
        return _innerAction.isDone();
    }

    // END: Methods which override superclass one

    public final void setSpeed(float speed) {
        _speed = speed;
    }

    public final float getSpeed() {
        return _speed;
    }

    protected final void init(ActionInterval innerAction, float speed) {
        _innerAction = innerAction;
        _speed = speed;
    }

    // BEGIN: Methods which override superclass ones.

    @Override
    public void start(UIEntity target) {
        super.start(target);
        _innerAction.start(target);
    }

    @Override
    public void stop() {
        _innerAction.stop();
        super.stop();
    }

    @Override
    public void step(float dt) {
        // Speed 2 with dt 0.016 advances the inner action by 0.032; speed 0.5 advances it by
        // 0.008.
        _innerAction.step(dt * _speed);
    }

    // END: Methods which override superclass ones.

    /** The method used to create, initialize and return a Speed action from innerAction and speed parameters. */
    public static Speed create(ActionInterval innerAction, float speed) {
        Speed action = new Speed();
        action.init(innerAction, speed);
        return action;
    }

    /** Static Constructed method, parses a JSONObject and returns a Speed action object from it. */
    public static Speed deserialize(UIEntity target, JSONObject actionJSONObject) throws JSONException {
        ActionInterval innerAction = (ActionInterval) ActionFactory.create(actionJSONObject.getJSONObject("innerAction"), target);
        float speed = (float) actionJSONObject.getDouble("speed");
        // The "tag" key is required here; if it is absent, getInt throws a JSONException.
        int tag = actionJSONObject.getInt("tag");
        Speed a = Action.setId(create(innerAction, speed), actionJSONObject);
        a.setTag(tag);
        return a;
    }
}
