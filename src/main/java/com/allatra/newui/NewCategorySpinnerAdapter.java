/*
 * Puts each category object's "Name" string into the R.id.name TextView of a row, leaving counting
 * and inflation to the JSON-array base adapter.
 */
package com.allatra.newui;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.allatra.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewCategorySpinnerAdapter extends JSONArrayAdapter {
	 
	public NewCategorySpinnerAdapter(Context context, int itemLayoutResId,
			JSONArray items) {
		super(context, itemLayoutResId, items);
	}


	protected void populateView(View view, JSONObject item) throws JSONException {
		
        TextView name = (TextView) view.findViewById(R.id.name);
        // A missing Name throws JSONException, which the base getView catches and prints.
        name.setText(item.getString("Name"));
        
	}

}
