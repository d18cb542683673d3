/*
 * Turns a JSON action description into an Action by matching its "type" string against a fixed set
 * of names and calling that class's deserialize with the target and the same JSON object. Cyclic
 * and the ease actions call back into create for their nested objects, so a tree of actions is
 * built recursively. An unknown type returns null, which ActionManager.runAction skips and Cyclic
 * turns into a JSONException.
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

public final class ActionFactory {
    /**
     * Type names are matched case-sensitively with equals, so "moveBy" matches nothing and falls
     * through to null.
     */
    private final static String SEQUENCE = "Sequence";
    private final static String SPAWN = "Spawn";
    private final static String REPEAT = "Repeat";
    private final static String CYCLIC = "Cyclic";
    private final static String MOVE_BY = "MoveBy";
    private final static String MOVE_TO = "MoveTo";
    private final static String ROTATE_TO = "RotateTo";
    private final static String ROTATE_BY = "RotateBy";
    private final static String RESIZE_TO = "ResizeTo";
    private final static String RESIZE_BY = "ResizeBy";
    private final static String FADE_IN = "FadeIn";
    private final static String FADE_OUT = "FadeOut";
    private final static String FADE_TO = "FadeTo";
    private final static String EASE_IN = "EaseIn";
    private final static String EASE_OUT = "EaseOut";
    private final static String NOP = "Nop";
    private final static String SPEED = "Speed";
    private final static String CALL_FUNC = "CallFunc";
    private final static String SPRITE_SHEET_ANIMATION = "SpriteSheetAnimation";
    private final static String TINT_TO = "TintTo";
    private final static String TINT_BY = "TintBy";
    private final static String SET_POSITION = "SetPosition";

    /**
     * Private constructor; only the static create is used.
     */
    private ActionFactory() {
    }

    public static Action create(JSONObject jsonobject, UIEntity target) throws JSONException {
        // getString throws JSONException when "type" is absent, so the caller gets an exception
        // rather than null in that case.
        String type = jsonobject.getString("type");

        // Each check returns on a match, and since all names are distinct, at most one branch can
        // match.
        if (type.equals(SEQUENCE)) {
            return Sequence.deserialize(target, jsonobject);
        }

        if (type.equals(SPAWN)) {
            return Spawn.deserialize(target, jsonobject);
        }

        if (type.equals(REPEAT)) {
            return Repeat.deserialize(target, jsonobject);
        }

        if (type.equals(CYCLIC)) {
            return Cyclic.deserialize(target, jsonobject);
        }

        // MoveBy and MoveTo read the target's ancestor size during deserialize, so the target must
        // already have a UIEntity ancestor.
        if (type.equals(MOVE_BY)) {
            return MoveBy.deserialize(target, jsonobject);
        }

        if (type.equals(MOVE_TO)) {
            return MoveTo.deserialize(target, jsonobject);
        }

        if (type.equals(ROTATE_TO)) {
            return RotateTo.deserialize(target, jsonobject);
        }

        if (type.equals(ROTATE_BY)) {
            return RotateBy.deserialize(target, jsonobject);
        }

        if (type.equals(RESIZE_TO)) {
            return ResizeTo.deserialize(target, jsonobject);
        }

        if (type.equals(RESIZE_BY)) {
            return ResizeBy.deserialize(target, jsonobject);
        }

        if (type.equals(FADE_IN)) {
            return FadeIn.deserialize(target, jsonobject);
        }

        if (type.equals(FADE_OUT)) {
            return FadeOut.deserialize(target, jsonobject);
        }

        if (type.equals(FADE_TO)) {
            return FadeTo.deserialize(target, jsonobject);
        }

        // EaseIn and EaseOut cast their nested action to ActionInterval, so a nested instant type
        // such as CallFunc fails with ClassCastException.
        if (type.equals(EASE_IN)) {
            return EaseIn.deserialize(target, jsonobject);
        }

        if (type.equals(EASE_OUT)) {
            return EaseOut.deserialize(target, jsonobject);
        }

        if (type.equals(NOP)) {
            return Nop.deserialize(target, jsonobject);
        }

        if (type.equals(SPEED)) {
            return Speed.deserialize(target, jsonobject);
        }

        // CallFunc only stores the callback string here; the message is sent when the action
        // starts.
        if (type.equals(CALL_FUNC)) {
            return CallFunc.deserialize(target, jsonobject);
        }

        if (type.equals(SPRITE_SHEET_ANIMATION)) {
            return SpriteSheetAnimation.deserialize(target, jsonobject);
        }

        if (type.equals(TINT_TO)) {
            return TintTo.deserialize(target, jsonobject);
        }

        if (type.equals(TINT_BY)) {
            return TintBy.deserialize(target, jsonobject);
        }

        if (type.equals(SET_POSITION)) {
            return SetPosition.deserialize(target, jsonobject);
        }

        return null;
    }
}
