/*
 * Adds text behaviour on top of View. modify first lets the base apply size, border and common
 * properties, then keeps the inner mTextView in step and applies font, alignment, colour and an
 * optional state report. Horizontal and vertical alignment live in separate fields and are OR-ed
 * into one gravity, so each can change without losing the other. Child indexing is shifted by one
 * so the first child of the layout is hidden from the index-based child methods.
 */
package com.allatra.platformapi.drawingapi;

import android.annotation.SuppressLint;
import android.graphics.Typeface;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.TextView;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseText extends View
{
	protected BaseText(DrawingAPI api, ViewGroup parent, JSONObject coords, boolean pureVirtual) throws JSONException
	{
		super(api, parent, coords, true);
	}

	public BaseText(DrawingAPI api, ViewGroup parent, JSONObject coords) throws JSONException
	{
		this(api, parent, coords, false);
	}

	@Override
	@SuppressLint("DefaultLocale")
	public void modify(JSONObject args) throws JSONException
	{
		super.modify(args);
		
		// The text view gets the content width and height, not the native size that adds the
		// border.
		if (args.has("width") || args.has("height"))
			Utils.setSize(mTextView, width, height);
		
		// A border change moves content inward by the border width, so the text view is placed
		// again at 0,0 inside it.
		if (args.has("border"))
			repositionChild(mTextView, 0, 0);

		if(args.has("fontFamily"))
		{
			Typeface typeface;
			String fontFamily = args.getString("fontFamily");			
			String fontFamilyLowerCase = fontFamily.toLowerCase();

			// Only these four generic names are matched case-insensitively. Any other name keeps
			// its case and is loaded from the fonts asset folder, so "Roboto" becomes Roboto.ttf.
			// It falls back to sans when loading throws.
			if(fontFamilyLowerCase.equals("sans") || 
					fontFamilyLowerCase.equals("serif") || 
					fontFamilyLowerCase.equals("sans-serif") || 
					fontFamilyLowerCase.equals("monospace"))
				typeface = Typeface.create(fontFamilyLowerCase, Typeface.NORMAL);
			else
				try
				{
					typeface =  Typeface.createFromAsset(getParentView().getContext().getAssets(), "cloudapp/staticResources/common/fonts/" + fontFamily + ".ttf");
				}
				catch(RuntimeException e)
				{
					Log.e("Allatra", "Cannot find the font " + fontFamily);
					typeface = Typeface.create("sans", Typeface.NORMAL);
				}
				
			mTextView.setTypeface(typeface, Typeface.NORMAL);
		}

		// ALIGN		
		if (args.has("textAlign"))
		{
			String horizontalAlign = args.getString("textAlign");

			// "justify" is drawn as left alignment; an unknown value keeps the previous horizontal
			// setting.
			if (horizontalAlign.equals("center"))
				this.horizontalAlign = Gravity.CENTER_HORIZONTAL;
			else if (horizontalAlign.equals("left") || horizontalAlign.equals("justify"))
				this.horizontalAlign = Gravity.LEFT;
			else if (horizontalAlign.equals("right"))
				this.horizontalAlign = Gravity.RIGHT;
			
			UpdateGravity();
		}
		
		if (args.has("verticalTextAlign"))
		{
			String verticalAlign = args.getString("verticalTextAlign");

			if (verticalAlign.equals("middle"))
				this.verticalAlign = Gravity.CENTER_VERTICAL;
			else if (verticalAlign.equals("top"))
				this.verticalAlign = Gravity.TOP;
			else if (verticalAlign.equals("bottom"))
				this.verticalAlign = Gravity.BOTTOM;

			mTextView.setGravity(this.horizontalAlign | this.verticalAlign);
		}

		// COLOR
		if (args.has("color"))
			setTextColor(args.getInt("color"));
		
		if (args.has("getCurrentStateCallback"))
		{
			// The state is read in a later pass of the UI thread queue, after this modify has
			// taken effect, and is sent as message 4005 with the caller's callback id.
			mTextView.post(new Runnable()
			{
				@Override
				public void run()
				{
					try
					{
						JSONObject ret = getCurrentState();
						ret.put("callback", args.getInt("getCurrentStateCallback"));
						mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(
								4005, ret));
					}
					catch (JSONException e)
					{
						e.printStackTrace();
					}
				}
			});
		}
	}
	
	public void setTextColor(Integer color)
	{
		mTextView.setTextColor(color);
	}
	
	protected void UpdateGravity()
	{
		mTextView.setGravity(this.horizontalAlign | this.verticalAlign);
	}

	@SuppressWarnings("SameParameterValue")
	static void deserialize(JSONObject map, BaseView parent) throws JSONException
	{
		// Example: fontSize 50 with height 40 becomes 20; a map holding fontSize must also hold
		// height.
		View.deserialize(map, parent);

		// font size is given in percent of the height
		if (map.has("fontSize"))
			map.put("fontSize", map.getDouble("fontSize") / 100.0 * map.getInt("height"));
	}
	
	protected TextView	mTextView;

	protected int		horizontalAlign	= 0;
	protected int		verticalAlign	= 0;

	@Override
	protected View getChildViewAt(int index)
	{
		// Caller index 0 maps to layout child 1, and the count and insertion index are shifted to
		// match.
		return super.getChildViewAt(index + 1);
    }

	@Override
	protected int getChildViewCount()
	{
		return super.getChildViewCount() - 1;
	}

	@Override
	protected void addChildView(View child, int index)
	{
		super.addChildView(child, index + 1);	
	}

	abstract JSONObject getCurrentState();
}
