/*
 * Provides a text input view driven by JSON properties. It limits the number of rows and columns,
 * can format input against a mask, and reports text changes and focus gains to the handler as 4005
 * messages carrying the current text and a callback id. The public constructor runs modify before
 * adding the rows/cols watcher and the focus listener, so the initial text set there sends no
 * text-change callback. Each modify call re-truncates the text whenever text, rows or cols are
 * present, and it can swap the mask watcher.
 */
package com.allatra.platformapi.drawingapi;

import android.annotation.SuppressLint;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.allatra.libui.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ViewConstructor")
public class EditText extends BaseText
{
	/**
	 * Integer.MAX_VALUE stands for no limit; modify stores it when rows or cols is zero or
	 * negative.
	 */
	private int maxRows = Integer.MAX_VALUE;
	private int maxCols = Integer.MAX_VALUE;
	private RowsColsWatcher watcher;
	/**
	 * Callback ids sent back in messages; -1 means no callback is registered.
	 */
	private int onEnterPressed = -1;
	private int onTextChanged = -1;
	private int onFocused = -1;
	private OnFocusedListener onFocusedListener;
	private MaskWatcher maskWatcher;

	/**
	 * The noInit path lets callers build the inner BorderedEditText without applying properties
	 * yet; padding is zeroed so the text starts at the container's edge.
	 */
	protected EditText(DrawingAPI api, ViewGroup parentView, JSONObject properties, boolean noInit) throws JSONException
	{
		super(api, parentView, properties, true);
		mTextView = new BorderedEditText(api.parentViewGroup.getContext());
		addView(mTextView);
		mTextView.setPadding(0, 0, 0, 0);

		if (!noInit)
			modify(properties);
	}

	public EditText(DrawingAPI api, ViewGroup parentView, JSONObject properties) throws JSONException
	{
		this(api, parentView, properties, false);
		watcher = new RowsColsWatcher();
		onFocusedListener = new OnFocusedListener();
		mTextView.addTextChangedListener(watcher);
		UIUtils.getFocusProxy(mTextView).addListener(onFocusedListener);
	}
	
	@Override
	public void modify(JSONObject properties) throws JSONException
	{
		super.modify(properties);
		boolean modified = false;
		
		// FONT

		if (properties.has(DrawingAPI.JSONKey.FONTSIZE))
		{
			float fontSize = (float)properties.getDouble("fontSize");
			mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
		}

		// Stays null when no text is given, so a rows/cols change re-truncates the current text
		// instead.
		String newText = null;

		if (properties.has(DrawingAPI.JSONKey.TEXT))
		{
			newText = properties.getString(DrawingAPI.JSONKey.TEXT);
			modified = true;
		}

		if (properties.has(DrawingAPI.JSONKey.ROWS))
		{
			int rows = properties.getInt(DrawingAPI.JSONKey.ROWS);
			if (rows > 0)
				maxRows = rows;
			else
				maxRows = Integer.MAX_VALUE;
			// A single row also centers the text vertically; any other limit pins it to the top.
			if (maxRows == 1)
			{
				mTextView.setSingleLine(true);
                verticalAlign = Gravity.CENTER_VERTICAL;
			}
			else
			{
				mTextView.setSingleLine(false);
                verticalAlign = Gravity.TOP;
			}
            UpdateGravity();

			modified = true;
		}

		if (properties.has(DrawingAPI.JSONKey.COLS))
		{
			int cols = properties.getInt(DrawingAPI.JSONKey.COLS);
			if (cols > 0)
				maxCols = cols;
			else
				maxCols = Integer.MAX_VALUE;
			modified = true;
		}

		// setText here fires any attached watchers, including the onTextChanged callback once the
		// public constructor has finished.
		if (modified)
			mTextView.setText(applyRowsCols(newText == null ? mTextView.getText().toString() : newText));

		if (properties.has(DrawingAPI.JSONKey.PLACEHOLDER))
		{
			mTextView.setHint(properties.getString(DrawingAPI.JSONKey.PLACEHOLDER));
		}
		

		if (properties.has(DrawingAPI.JSONKey.INPUTTYPE))
		{
			// android:inputType=	none, text, textCapCharacters, textCapWords, textCapSentences, textAutoCorrect, textAutoComplete, textMultiLine, textImeMultiLine, textNoSuggestions, textUri, textEmailAddress, textEmailSubject, textShortMessage, textLongMessage, textPersonName, textPostalAddress, textPassword, textVisiblePassword, textWebEditText, textFilter, textPhonetic, number, numberSigned, numberDecimal, datetime, date, time, phone
			String inputType = properties.getString(DrawingAPI.JSONKey.INPUTTYPE);

			// Matching is by substring and order matters: a value such as "numberPassword" takes
			// this branch before the plain password and number checks.
			if (inputType.contains("password") && inputType.contains("number"))
			{
				mTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
				mTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
				mTextView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
			}
			else if (inputType.contains("password"))
			{
				mTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
			}
			else if (inputType.contains("number"))
			{
				mTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
			}
			else if (inputType.contains("tel"))
			{
				mTextView.setInputType(InputType.TYPE_CLASS_PHONE);
			}
			else if (inputType.contains("no_autocorrection"))
			{
				mTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
			}
			else
			{
				// The multiline flag uses maxRows as it stands at this point, including any rows
				// value set earlier in this same call.
				mTextView.setInputType(InputType.TYPE_CLASS_TEXT | (maxRows == 1 ? 0 : InputType.TYPE_TEXT_FLAG_MULTI_LINE));
			}
		}

		if (properties.has(DrawingAPI.JSONKey.ENABLED))
		{
			boolean enabled = properties.getBoolean(DrawingAPI.JSONKey.ENABLED);
			mTextView.setEnabled(enabled);
		}

		if (properties.has(DrawingAPI.JSONKey.ONFOCUSED))
			onFocused = properties.getInt(DrawingAPI.JSONKey.ONFOCUSED);

		if (properties.has(DrawingAPI.JSONKey.FOCUSED))
		{
			if (properties.getBoolean(DrawingAPI.JSONKey.FOCUSED))
				mTextView.requestFocus();
			else
			{
				// toggling enabled twice drops the focus
				mTextView.setEnabled(!mTextView.isEnabled());
				mTextView.setEnabled(!mTextView.isEnabled());
			}
		}

		
		// CALLBACKS

		if (properties.has(DrawingAPI.JSONKey.ONENTERPRESSED))
		{
			onEnterPressed = properties.getInt(DrawingAPI.JSONKey.ONENTERPRESSED);
		}

		if (properties.has(DrawingAPI.JSONKey.ONTEXTCHANGED))
		{
			onTextChanged = properties.getInt(DrawingAPI.JSONKey.ONTEXTCHANGED);
		}

		// This overrides any INPUTTYPE. A message carrying MASK replaces the watcher of any
		// earlier mask.
		if (properties.has(DrawingAPI.JSONKey.MASK))
		{
			String mask = properties.getString(DrawingAPI.JSONKey.MASK);
			mTextView.setInputType(InputType.TYPE_CLASS_PHONE);
			if (maskWatcher != null)
				mTextView.removeTextChangedListener(maskWatcher);
			maskWatcher = new MaskWatcher(mask);
			mTextView.addTextChangedListener(maskWatcher);
		}
	}

	/**
	 * Cuts the text to the limits, for example with maxRows 2, "a\nb\nc" becomes "a\nb" because
	 * '.' does not match a newline. With maxCols 3, "abcdef\ngh" becomes "abc\ngh", since each
	 * line longer than 3 characters is cut to its first 3.
	 */
	private String applyRowsCols(String text)
	{
		if (maxRows < Integer.MAX_VALUE)
			text = text.replaceFirst("(([^\n]*\n){" + (maxRows - 1) + "}.*)[\\s\\S]*", "$1");
		if (maxCols < Integer.MAX_VALUE)
			text = text.replaceAll("([^\n]{" + maxCols + "}).*", "$1");
		return text;
	}

	/**
	 * Returns {"text": current text}, or null if the put fails.
	 */
	@Override
	JSONObject getCurrentState()
	{
		JSONObject state = new JSONObject();
		try
		{
			state.put("text", mTextView.getText().toString());
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			return null;
		}
		return state;
	}
	
	/**
	 * Snapshots the text before each change and restores the snapshot when a change that made the
	 * text longer breaks the row or column limits.
	 */
	protected class RowsColsWatcher implements TextWatcher
	{
		private String text;

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{
			if (onTextChanged != -1)
			{
				try
				{
					JSONObject msg = getCurrentState();
					msg.put("callback", onTextChanged);
					mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(4005, msg));
				}
				catch (JSONException e)
				{
					e.printStackTrace();
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			boolean reset = false;
			int rows = 1;
			int cols = 0;
			// Counts rows from 1 and resets the column count at each newline; the loop stops at
			// the first character that passes a limit.
			for (int i = 0; i < s.length(); i++) // check which pos is the problem
			{
				if (s.charAt(i) == '\n')
				{
					rows++;
					if (rows > maxRows)
					{
						reset = true;
						break;
					}
					cols = 0;
				}
				else
				{
					cols++;
					if (cols > maxCols)
					{
						reset = true;
						break;
					}
				}
			}
			// Only growth is undone, for example typing a 4th character with maxCols 3 restores
			// "abc". A deletion that still leaves the text over the limits is kept.
			if (reset)
				if (s.length() > text.length()) // handle paste
					mTextView.setText(text);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
									  int after)
		{
			// This snapshot is what a rejected growth is reverted to.
			text = s.toString();
		}
		
	}

	protected class MaskWatcher implements TextWatcher
	{
		private boolean isRunning = false;
		private boolean isDeleting = false;
		private final String mask;

		public MaskWatcher(String mask)
		{
			this.mask = mask;
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count)
		{

		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after)
		{
			// True when the edit removes more characters than it inserts, so afterTextChanged
			// leaves deletions alone.
			isDeleting = count > after;
		}

		@Override
		public void afterTextChanged(Editable s)
		{
			// Make sure we keep a working variable to enable/disable our listener
			if (isRunning || isDeleting)
			{
				return;
			}
			// s.insert below fires this watcher again; the flag makes those nested calls return at
			// once.
			isRunning = true;

			// When the position of the last typed character is not a '_' slot in the mask, the
			// mask's literal characters are inserted before it until it lands in a slot. With mask
			// "+7 ___", typing "5" gives "+5", then "+75", then "+7 5".
			if (s.length() > 0 && s.length() < mask.length() && mask.charAt(s.length() - 1) != '_')
			{
				do
				{
					// Copies the single mask character at the typed character's current index into
					// the text just before that character.
					s.insert(s.length() - 1, mask, s.length() - 1, s.length());
				}
				while (s.length() <= mask.length() && mask.charAt(s.length() - 1) != '_');
			}

			isRunning = false;
		}
	}

	private class OnFocusedListener implements android.view.View.OnFocusChangeListener
	{
		@Override
		public void onFocusChange(android.view.View v, boolean hasFocus)
		{
			// Only a gain of focus is reported; losing focus sends nothing.
			if (hasFocus)
				onFocused();
		}

		private void onFocused()
		{
			if (onFocused == -1)
				return;
			try
			{
				JSONObject msg = getCurrentState();
				msg.put("callback", onFocused);
				mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(4005, msg));
			}
			catch (JSONException e)
			{
				e.printStackTrace();
			}
		}
	}
}
