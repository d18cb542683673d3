package com.allatra.platformapi.action;

import com.allatra.platformapi.uiinterfaces.UIEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Spawn is a class that allows you to execute two actions at once. It does that by determining which is its inner Finite Action whose duration is the longest one and takes that value as its
 * duration, and if it determines that the other Finite action has a shorter duration, then it creates a Sequence action which consists of a sequence of the shorter action followed by a Nop, so
 * that it also lasts as long as the longer one.
 */
public class Spawn extends ActionInterval {
    protected Finite _one;
    protected Finite _two;

    protected void init(Finite action1, Finite action2) {
        float d1 = action1.getDuration();
        float d2 = action2.getDuration();
        // The Spawn lasts as long as its longer child.
        super.init(Math.max(d1, d2));
        _one = action1;
        _two = action2;
        // The shorter child is padded with a Nop so both children share one normalized time. With
        // 2s and 5s, the shorter becomes Sequence(2s, Nop 3s), and update can pass the same time
        // to both.
        if (d1 > d2) {
            _two = Sequence.create(action2, Nop.create(d1 - d2));
        } else if (d1 < d2) {
            _one = Sequence.create(action1, Nop.create(d2 - d1));
        }
    }

    // BEGIN: Methods overriding superclass ones

    @Override
    public void start(UIEntity target) {
        // Both children start on the same target at the same moment.
        super.start(target);
        _one.start(target);
        _two.start(target);
    }

    @Override
    public void stop() {
        super.stop();
        _one.stop();
        _two.stop();
    }

    @Override
    public void update(float time) {
        if (_one != null) {
            _one.update(time);
        }
        if (_two != null) {
            _two.update(time);
        }
    }

    // END: Methods overriding superclass ones

    /** Static constructor method. Create the actions with 2 finite actions. */
    public static Spawn create(Finite actOne, Finite actTwo) {
        Spawn spawn = new Spawn();
        spawn.init(actOne, actTwo);
        return spawn;
    }

    /**
     * Static constructor method. Creates a Spawn from an array of finite actions by nesting them: each following element is spawned together with the result built so far.
     * A single-element array returns that element itself.
     */
    public static Finite create(Finite[] actions) {
        // Nests left to right: [a, b, c] becomes Spawn(Spawn(a, b), c). One element returns
        // itself; an empty array throws an out-of-bounds exception.
        Finite prev = actions[0];
        for (int i = 1; i < actions.length; i++) {
            prev = create(prev, actions[i]);
        }
        return prev;
    }

    /** Static Constructed method, parses a JSONObject and returns a Spawn Finite object from it. */
    public static Finite deserialize(UIEntity target, JSONObject actionJSONObject) throws JSONException {
        JSONArray innerActions = actionJSONObject.getJSONArray("innerActions");
        Finite[] actions = new Finite[innerActions.length()];
        for (int i = 0; i < innerActions.length(); i++) {
            // Every inner entry must produce a Finite, or the cast throws.
            actions[i] = (Finite) ActionFactory.create(innerActions.getJSONObject(i), target);
        }
        return Action.setId(create(actions), actionJSONObject);
    }
}
