/*
 * Ease-in wrapper that raises the progress to the power rate before passing it to the wrapped
 * action. Example: rate 2 at progress 0.5 gives 0.25, so the motion starts slowly and speeds up.
 * deserialize builds the nested "other" action through ActionFactory and reads "rate".
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

public class EaseIn extends EaseRateAction {
    @Override
    public void update(float time) {
        _other.update((float) Math.pow(time, _rate));
    }

    @Override
    public Finite reverse() {
        // The inherited reverse would wrap the reversed action without this curve.
        return EaseIn.create((ActionInterval) _other.reverse(), 1 / _rate);
    }

    public static EaseIn create(ActionInterval action, float rate) {
        EaseIn action2 = new EaseIn();
        action2.init(action, rate);
        return action2;
    }

    public static EaseIn deserialize(UIEntity target, JSONObject jsonobject) throws JSONException {
        Action other = ActionFactory.create(jsonobject.getJSONObject("other"), target);
        float rate = (float) jsonobject.getDouble("rate");
        EaseIn action2 = create((ActionInterval) other, rate);
        return Action.setId(action2, jsonobject);
    }
}
