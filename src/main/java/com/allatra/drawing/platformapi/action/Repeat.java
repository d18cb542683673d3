/*
 * Plays a Finite action a set number of times as one interval whose duration is the inner duration
 * multiplied by the count. update treats dt as overall progress from 0 to 1 and scales it by the
 * count. Each time the scaled value passes the next whole number, the inner action is driven to 1,
 * stopped and restarted on the same target. _total counts the completed passes, and isDone
 * compares it with _times.
 */
package com.allatra.drawing.platformapi.action;

import com.allatra.drawing.platformapi.uiinterfaces.UIEntity;

import org.json.JSONException;
import org.json.JSONObject;

/** 
 Repeats an action a number of times.
 */
public class Repeat extends ActionInterval
{
    protected int       _times;
    /**
     * Number of completed passes; reset to zero by init and start.
     */
    protected int       _total;

    protected Finite _innerAction;

    protected final void init(Finite action, int times)
    {
        super.init(action.getDuration() * times);

        _times = times;
        _innerAction = action;
        _total = 0;
    }


    @Override
    public void start(UIEntity target)
    {
    	_total = 0;
        super.start(target);
        _innerAction.start(target);
    }


    @Override
    public void update(float dt)
    {
        // direct map between blend and frame_index
        float t = dt * (float)_times;

        // With 3 times and dt 0.5, t is 1.5. If _total is 0, then 1.5 > 1, so the inner action
        // finishes, _total becomes 1, and the restarted action is updated with 0.5.
        if ( t > _total + 1 ) {
            _innerAction.update(1.0f);
            _total++;
            _innerAction.stop();
            _innerAction.start(_target);

            if ( _total == _times ) {
                _innerAction.update(0.0f);
            } else {
                _innerAction.update(t - _total);
            }

        } else {
            // Inside a pass, the fractional part of t is the inner action's own progress.
            float r = t%1.0f;

            // fix last repeat position
            // else it could be 0.
            if( dt == 1.0f ) {
                r = 1.0f;
                _total += 1;
            }

            _innerAction.update( r>1.0f?1.0f:r );
        }
    }


    @Override
    public boolean isDone()
    {
        return( _total == _times );
    }

    public static Repeat create(Finite action, int times)
    {
        Repeat repeat = new Repeat();
        repeat.init(action, times);
        return repeat;

    }

    public static Repeat deserialize(UIEntity target, JSONObject data) throws JSONException {
		Finite action = (Finite) ActionFactory.create(data.getJSONObject("innerAction"), target);
		return setId(create(action, data.getInt("times")), data);
	}
}
