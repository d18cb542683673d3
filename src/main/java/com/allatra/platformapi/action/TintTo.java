package com.allatra.platformapi.action;

import android.graphics.Color;

import com.allatra.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** Tints a entity to a custom RGB color. */
public class TintTo extends ActionInterval {
    protected int _toR;
    protected int _toG;
    protected int _toB;
    protected int _fromR;
    protected int _fromG;
    protected int _fromB;

    protected void init(float duration, int toR, int toG, int toB) {
        super.init(duration);
        _toR = toR;
        _toG = toG;
        _toB = toB;
    }

    @Override
    public void start(UIEntity target) {
        super.start(target);
        int color = target.getColor();
        // Captures the start color; each update interpolates from it toward the target color.
        _fromR = Color.red(color);
        _fromG = Color.green(color);
        _fromB = Color.blue(color);
    }

    @Override
    public void update(float time) {
        if (_target != null) {
            // Red going from 200 to 100 at time 0.25 gives 175. The int cast drops fractions, and
            // the result is always opaque.
            _target.setColor(Color.rgb((int) (_fromR + (_toR - _fromR) * time), (int) (_fromG + (_toG - _fromG) * time), (int) (_fromB + (_toB - _fromB) * time)));
            // Requests a redraw after the color changes.
            _target.invalidate();
        }
    }

    
    /** Static constructor method that receives the duration and the target red, green and blue values. */
    public static TintTo create(float duration, int r, int g, int b) {
        TintTo action = new TintTo();
        action.init(duration, r, g, b);
        return action;
    }

    /** Static Constructed method, parses a JSONObject and returns a TintTo object from it. */
    public static TintTo deserialize(UIEntity target, JSONObject actionJSONObject) throws JSONException {
        float duration = (float) actionJSONObject.getDouble("duration");
        // The target channels are read from the "color" object as integers r, g and b.
        JSONObject colorJSONObject = actionJSONObject.getJSONObject("color");
        return Action.setId(create(duration, colorJSONObject.getInt("r"), colorJSONObject.getInt("g"), colorJSONObject.getInt("b")), actionJSONObject);
    }
}
