/*
 * A single list row built from the template. It keeps the Clickable views registered on it so each
 * can be told which row index it now shows, and it applies a row's Sections to itself. When
 * caching is on, it first undoes the sections it applied before.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.graphics.Point;
import android.view.ViewGroup;

import com.allatra.ui.utils.UIUtils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class ListViewItem extends View {
    /**
     * Stays null until the first addResponder, so setIndex does nothing for rows without
     * responders.
     */
    private ArrayList<Clickable> _responders = null;
    private ListView.Section[] _appliedProperties = null;
    ListViewItem(DrawingAPI api, ViewGroup parent, final JSONObject json) throws JSONException {
        super(api, parent, json);
    }
    public void addResponder(Clickable responder ){
        if(_responders==null) _responders = new ArrayList<Clickable>();
        _responders.add(responder);
    }

    public ArrayList<Clickable> getResponders(){
        return  _responders;
    }

    public void setIndex(int index){
        if(_responders==null)
            return;
        for(Clickable responder : _responders){
            responder.setIndexAtListView(index);
        }
    }

    /**
     * With updateCachedItems, the previous sections are undone and the new ones are remembered;
     * without it, nothing is remembered and new values simply overwrite old ones.
     */
    public void applyProperties(ListView.Section[] properties, boolean updateCachedItems){
        if(updateCachedItems && _appliedProperties != null)
            for(int i  = 0; i<_appliedProperties.length; ++i){
                _appliedProperties[i].undo();
            }
        for(int i = 0; i<properties.length; ++i){
            properties[i].apply(this);
        }
        if(updateCachedItems)
            _appliedProperties = properties;
    }

    /**
     * Rewrites layoutJson in place, converting percentages: width against the parent's width,
     * height against the screen height. For example, width 50 with a parent width of 720 gives
     * 360.
     */
    static void deserialize(JSONObject layoutJson, BaseView parent) throws JSONException {
        if(layoutJson.has("width"))
            layoutJson.put("width", (int) (layoutJson.getInt("width") / 100.0f * parent.width));
        if(layoutJson.has("height"))
        {
            Point ptsize = UIUtils.getActualScreenSize(parent.getContext());
            layoutJson.put("height", (int) (layoutJson.getInt("height") / 100.0f * ptsize.y));
        }
        deserializePosition(layoutJson, parent);
        deserializeBorder(layoutJson, parent);
    }
}
