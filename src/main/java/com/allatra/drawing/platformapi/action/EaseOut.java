/*
 * Ease-out wrapper that raises the progress to the power 1/rate before passing it to the wrapped
 * action. Example: rate 2 at progress 0.25 gives 0.5, so the motion starts fast and slows down.
 * deserialize builds the nested "other" action through ActionFactory and reads "rate".
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class EaseOut extends EaseRateAction {
    @Override
    public void update(float time) {
        _other.update((float) Math.pow(time, 1 / _rate));
    }

    @Override
    public Finite reverse() {
        // The inherited reverse would wrap the reversed action without this curve.
        return EaseOut.create((ActionInterval) _other.reverse(), 1 / _rate);
    }

    public static EaseOut create(ActionInterval action, float rate) {
        EaseOut action2 = new EaseOut();
        action2.init(action, rate);
        return action2;
    }

    public static EaseOut deserialize(UIEntity target, JSONObject jsonobject) throws JSONException {
        Action other = ActionFactory.create(jsonobject.getJSONObject("other"), target);
        float rate = (float) jsonobject.getDouble("rate");
        EaseOut action2 = create((ActionInterval) other, rate);
        return Action.setId(action2, jsonobject);
    }
}
