/*
 * Positioned drawing element whose size, position, border, stacking order and rotation are set
 * from JSON through modify. The static deserialize helpers turn percentage values in a JSON object
 * into pixels relative to a target view, rewriting the object in place. setZIndex keeps siblings
 * ordered by zIndex in the parent, and setSize can scale direct children before applying its own
 * new size through modify, so sizing runs through the same JSON path as creation.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.view.MotionEvent;
import android.view.ViewGroup;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class View extends BaseView
{
    /**
     * Last integer coordinates from JSON; positioning uses the float copies in _x and _y.
     */
    protected int x;
    protected int y;
    protected int _assignedX;
    protected int _assignedY;
    /**
     * Stacking order compared against siblings in setZIndex.
     */
    protected int zIndex;

    View( DrawingAPI api, ViewGroup parent, JSONObject json ) throws JSONException
    {
        this( api, parent, json, false );
    }

    @Override
    public boolean dispatchTouchEvent( MotionEvent ev )
    {
        // Passes the event on, then reports it handled regardless of the result, so the parent
        // does not hand the gesture to views beneath this one.
        super.dispatchTouchEvent( ev );

        return true;
    }

    /**
     * Order matters: border radii are scaled by the width and height that deserializeSize has
     * already converted.
     */
    static void deserialize( JSONObject toDeserialize, BaseView target ) throws JSONException
    {
        deserializeSize( toDeserialize, target );
        deserializePosition( toDeserialize, target );
        deserializeBorder( toDeserialize, target );
    }

    protected static void deserializeSize( JSONObject toDeserialize, BaseView target ) throws JSONException
    {
        if( toDeserialize.has( "width" ) )
        {
            // Percent of the target: width 50 on an 800 px target becomes 400.0.
            toDeserialize.put( "width", ( ( toDeserialize.getDouble( "width" ) / 100 ) * target.width ) );
        }
        if( toDeserialize.has( "height" ) )
        {
            toDeserialize.put( "height", ( ( toDeserialize.getDouble( "height" ) / 100 ) * target.height ) );
        }
    }

    protected static void deserializePosition( JSONObject toDeserialize, BaseView target ) throws JSONException
    {
        if( toDeserialize.has( "x" ))
        {
            toDeserialize.put( "x", ( ( toDeserialize.getDouble( "x" ) / 100 ) * target.width) );
        }
        if( toDeserialize.has( "y" ))
        {
            toDeserialize.put( "y", ( ( toDeserialize.getDouble( "y" ) / 100 ) * target.height) );
        }
    }

    protected static void deserializeBorder( JSONObject toDeserialize, BaseView target ) throws JSONException
    {
        if( toDeserialize.has( "border" ))
        {
            JSONObject border = toDeserialize.getJSONObject( "border" );

            if (border.length() > 0)
            {
                // Border width is a percent of the target height; a non-empty border must hold
                // width and radius keys or a JSONException is thrown.
                border.put( "width", ( ( border.getInt( "width" ) / 100F ) * target.height ) );

                JSONArray radius = border.getJSONArray( "radius" );

                for (int i = 0; i < radius.length(); ++i)
                {
                    // Even radius entries scale with the element's converted width, odd ones with
                    // its height; with width 400, an entry of 10 becomes 40.
                    radius.put( i, ( ( radius.getInt( i ) / 100F ) * toDeserialize.getInt(i % 2 == 0 ? "width" : "height") ) );
                }
            }
        }
    }

    @Override
    void modify( JSONObject json ) throws JSONException
    {
        super.modify(json);

        if ( json.has( "x" ) )
        {
            this.x = json.getInt( "x" );
            // The float copy and the _coords flag let a later border-only change reposition from
            // the last known coordinates.
            this._x = (float) x;
            this._coords = true;
        }

        if ( json.has( "y" ) )
        {
            this.y = json.getInt( "y" );
            this._y = (float) y;
            this._coords = true;
        }

        if ( this._coords || json.has( "border" ))
        {
            int newX = (int) this._x;
            int newY = (int) this._y;

            // Compensate for border else the position will be wrong
            if (this.border != null)
            {
                // Example: x 100 with a 4 px border places the view at 96 plus any aspect shift.
                newX -= this.border.width;
                newY -= this.border.width;
            }

            // Only attached views are moved; a detached view keeps the stored coordinates.
            if ( this.getParentView() != null )
            {
                this._setPosition(newX + this._aspectShiftX, newY + this._aspectShiftY );
                invalidate();
            }
        }

        if( json.has( "zIndex" ))
        {
            setZIndex( json.getInt( "zIndex" ) );
        }

        if( json.has( "rotation" ) )
        {
            // [angle in radians, pivot x in percent, pivot y in percent]
            JSONArray rotation = json.getJSONArray( "rotation" );
            // These locals shadow the x and y fields. Pivots are percentages of the native size,
            // so 50, 50 on a 200 by 100 view gives 100, 50, and the angle is converted to degrees
            // for setRotation.
            float x = (float) rotation.getDouble( 1 ), y = (float) rotation.getDouble( 2 );
            setPivotX( x * getNativeWidth() / 100f );
            setPivotY( y * getNativeHeight() / 100f );
            setRotation( (float)Math.toDegrees( rotation.getDouble( 0 ) ) );
        }
    }

    protected View( DrawingAPI api, ViewGroup parent, JSONObject json, boolean skipModify ) throws JSONException
    {
        // The base class skips its own modify so the JSON is applied once here, through this
        // class's override.
        super( api, parent, json, true );
        if( !skipModify )
            modify( json );
    }

    protected void setZIndex( int zIndex )
    {
        this.zIndex = zIndex;

        BaseView parent = getParentView();
        if( parent == null )
            return;

        ( (ViewGroup) this.getParent( ) ).removeView( this );

        // The view was removed first so the scan does not count it; it is inserted before the
        // first sibling with a higher zIndex, after any with an equal one, which keeps the
        // children sorted if they already were.
        int i = -1;
        while( ++i < parent.getChildViewCount() )
        {
            if( parent.getChildViewAt( i ).zIndex > this.zIndex )
                break;
        }

        parent.addChildView( this, i );
    }

    public void resizeWithFactor( float widthFactor, float heightFactor )
    {
        // Scales size and position by the same factors: 0.5 on both turns 400 by 200 at 100, 40
        // into 200 by 100 at 50, 20.
        setSize( (int)( width * widthFactor ), (int)( height * heightFactor ) );
        setPosition( (int)( _x * widthFactor ), (int)( _y * heightFactor ) );
    }

    @Override
    public void setSize( int width, int height, boolean resizeChildren )
    {
        if( resizeChildren )
        {
            // Factors come from the old size before modify replaces it; a zero old dimension gives
            // a factor of 1 instead of dividing by zero.
            float WIDTH_FACTOR = 1, HEIGHT_FACTOR = 1;
            if( this.width > 0 )
                WIDTH_FACTOR = (float)width / this.width;
            if( this.height > 0 )
                HEIGHT_FACTOR = (float)height / this.height;

            for( int i = 0; i < getChildViewCount(); ++i )
            {
                // Children resize through the two-argument overload, which passes false, so only
                // direct children are scaled.
                getChildViewAt( i ).resizeWithFactor( WIDTH_FACTOR, HEIGHT_FACTOR );
            }
        }

        try
        {
            JSONObject json = new JSONObject( );

            json.put( "width", width );
            json.put( "height", height );

            // Keeps the stored aspect ratio in the request when one is set.
            if( this._aspectRatio != 0 )
                json.put( "aspectRatio", this._aspectRatio );

            this.modify( json );
        }
        catch ( JSONException e )
        {
            e.printStackTrace( );
        }
    }

    public void setSize( int width, int height )
    {
        setSize( width, height, false );
    }

    public int getRelativeX( android.view.View subview )
    {
        return 0;
    }
}
