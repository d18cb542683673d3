package com.allatra.platformapi.action;

import android.graphics.Color;

import com.allatra.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** Tints a entity by increasing/decreasing its RGB channels for a defined duration of time. */
public class TintBy extends ActionInterval {
    protected int _fromR;
    protected int _fromG;
    protected int _fromB;
    protected int _deltaR;
    protected int _deltaG;
    protected int _deltaB;

    protected void init(float duration, int byR, int byG, int byB) {
        super.init(duration);
        _deltaR = byR;
        _deltaG = byG;
        _deltaB = byB;
    }

    // Begin: Methods that override superclass ones.

    @Override
    public void start(UIEntity target) {
        super.start(target);
        // Captures the starting channels so the deltas apply to the color at start. Alpha is not
        // read, and Color.rgb always yields an opaque color.
        int color = target.getColor();
        _fromR = Color.red(color);
        _fromG = Color.green(color);
        _fromB = Color.blue(color);
    }

    @Override
    public void update(float time) {
        if (_target != null) {
            // From red 100 with delta 80, time 0.5 gives 140. Channels are not clamped here, so
            // deltas should keep each channel within 0–255.
            _target.setColor(Color.rgb((int) (_fromR + _deltaR * time), (int) (_fromG + _deltaG * time), (int) (_fromB + _deltaB * time)));
            // Requests a redraw after the color changes.
            _target.invalidate();
        }
    }

    // End: Methods that override superclass ones.

    /** Static constructor method that receives four parameters: duration, and the amounts by which to increase or decrease the red, green and blue channels. */
    public static TintBy create(float duration, int deltaRed, int deltaGreen, int deltaBlue) {
        TintBy action = new TintBy();
        action.init(duration, deltaRed, deltaGreen, deltaBlue);
        return action;
    }

    /** Static Constructed method, parses a JSONObject and returns a TintBy object from it. */
    public static TintBy deserialize(UIEntity target, JSONObject actionJSONObject) throws JSONException {
        float duration = (float) actionJSONObject.getDouble("duration");
        JSONObject colorJSONObject = actionJSONObject.getJSONObject("delta");
        // The deltas are read from the "delta" object as integers r, g and b.
        return Action.setId(create(duration, colorJSONObject.getInt("r"), colorJSONObject.getInt("g"), colorJSONObject.getInt("b")), actionJSONObject);
    }
}
