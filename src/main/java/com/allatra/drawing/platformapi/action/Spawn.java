/*
 * Runs two actions in parallel over the longer of their durations. The shorter one is padded with
 * a trailing Nop inside a Sequence, so both can take the same progress value and end together.
 * start, stop and update forward to both. create(array) folds a list into nested pairs.
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 Runs two actions "at the same time".
 */
public class Spawn extends ActionInterval
{
	protected Finite _one;
	protected Finite _two;

	protected void init(Finite action1, Finite action2)
	{
		float d1 = action1.getDuration();
		float d2 = action2.getDuration();

		super.init( Math.max(d1, d2) );

		_one = action1;
		_two = action2;

		// With d1 2 and d2 0.5, _two becomes Sequence(action2, Nop 1.5). The total is 2, so
		// action2 fills the first quarter of progress.
		if( d1 > d2 ) {
			_two = Sequence.create(action2, Nop.create(d1-d2));
		} else if( d1 < d2) {
			_one = Sequence.create(action1, Nop.create(d2-d1));
		}
	}

    @Override
    public void start(UIEntity target)
    {
        super.start(target);
        _one.start(target);
        _two.start(target);
    }

    @Override
    public void stop()
    {
        super.stop();
        _one.stop();
        _two.stop();
    }

    @Override
    public void update(float time)
    {
    	if( _one != null ) {
          _one.update(time);
        }
        if( _two != null ) {
        	_two.update(time);
        }
    }

    public static Spawn create(Finite action1, Finite action2)
    {
    	Spawn spawn = new Spawn();
        spawn.init(action1, action2);
        return spawn;
    }

    /**
     * Folds [a, b, c] into Spawn(Spawn(a, b), c). A single element is returned unchanged, and an
     * empty array throws ArrayIndexOutOfBoundsException.
     */
    public static Finite create(Finite[] actions)
    {
        Finite prev = actions[0];

        for (int i = 1; i < actions.length; i++)
        {
            prev = Spawn.create(prev, actions[i]);
        }

        return prev;
    }

	public static Finite deserialize(UIEntity target, JSONObject data) throws JSONException {
		JSONArray JSAction = data.getJSONArray("innerActions");
		Finite[] actions = new Finite[JSAction.length()];

		for (int i = 0; i < JSAction.length(); i++) {
			actions[i] = (Finite) ActionFactory.create(JSAction.getJSONObject(i), target);
		}
		return setId(create(actions), data);
	}
}
