/*
 * Shows each element of a JSONArray as a list row. getView inflates the item layout, fetches the
 * element through getItem, and passes both to the subclass's populateView to fill in. Rows are
 * numbered by position, so the item id equals the row index.
 */
package com.allatra.newui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class JSONArrayAdapter extends BaseAdapter {
	protected final JSONArray items;
	protected int resource;
	protected Context context;
	
	public JSONArrayAdapter(Context context, int itemLayoutResId, JSONArray items) {
		this.context = context;
		this.resource = itemLayoutResId;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.length();
	}
	
	@Override
	public JSONObject getItem(int pos) {
		// Returns null when the element at pos is not a JSON object or pos is out of range; the
		// exception is only printed.
		JSONObject ret = null;
		try {
			ret = items.getJSONObject(pos);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return ret;
	}
	
	@Override
	public long getItemId(int row) {
		return row; 
	}
	
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		LayoutInflater inflater = LayoutInflater.from(context);

		// A new row is inflated on every call, with attachToRoot false so the caller decides where
		// the row is added.
		View view = inflater.inflate(resource, parent, false);
		
		JSONObject item = getItem(position);
		try {
			// A missing or mistyped field stops filling partway, but the partly filled view is
			// still returned.
			populateView(view, item);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return view;
		
	}
	
	
	protected abstract void populateView(View view, JSONObject item) throws JSONException;
}
