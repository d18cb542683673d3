/*
 * Provides an editable text view: a BaseText whose text view is replaced by a BorderedEditText and
 * configured from JSON in modify. Row and column limits are enforced twice: applyRowsCols trims
 * text set from JSON, and RowsColsWatcher rolls back typed input. Gaining focus and changing text
 * are sent to the DrawingAPI handler as DRAWING_CALLBACK messages holding the current text, the
 * callback id and the activity hash. This happens only once an id other than -1 has been received.
 * An optional MaskWatcher fills in the literal characters of an input mask as the user types.
 */
package com.allatra.drawing.platformapi.drawingapi;

import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;

import com.allatra.drawing.DrawingHandler;
import com.allatra.drawing.platformapi.drawingapi.DrawingAPI.JSONKey;
import com.allatra.ui.utils.UIUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Editable text field that reports focus, text changes and Enter presses. Each report goes to the
 * handler as a DRAWING_CALLBACK message, carrying the callback id and the activity hash.
 */
public class EditText extends BaseText
{
    /**
     * Integer.MAX_VALUE means no limit, and ROWS or COLS values of 0 or below restore it.
     */
    private int maxRows = Integer.MAX_VALUE;
    private int maxCols = Integer.MAX_VALUE;
    /**
     * Callback ids from JSON; -1 means nothing is reported.
     */
    private int onEnterPressed = -1;
    private int onTextChanged = -1;
    private int onFocused = -1;
    private RowsColsWatcher watcher;
    private OnFocusedListener onFocusedListener;
    private MaskWatcher maskWatcher;


    /**
     * The BaseText constructor gets true, and modify runs here only after mTextView is the
     * BorderedEditText, so every setting lands on the editable view. With skipModify true, the
     * JSON is not applied here at all.
     */
    protected EditText(DrawingAPI drawingapi, ViewGroup parent, JSONObject v, boolean skipModify) throws JSONException {
        super(drawingapi, parent, v, true);
        mTextView = new BorderedEditText(drawingapi.parentViewGroup.getContext());
        this.addView(mTextView);

        // Clears all padding on the edit text so its text starts at the view's edges.
        mTextView.setPadding(0, 0, 0, 0);

        if (!skipModify) modify(v);
    }

    /**
     * modify has already run when the watcher and focus listener are attached, so setting the
     * initial text sends no onTextChanged report. The protected constructor on its own attaches
     * neither.
     */
    public EditText(DrawingAPI drawingapi, ViewGroup parent, JSONObject v) throws JSONException {
        this(drawingapi, parent, v, false);
        watcher = new RowsColsWatcher();
        onFocusedListener = new OnFocusedListener();
        mTextView.addTextChangedListener(watcher);
        UIUtils.getFocusProxy(mTextView).addListener(onFocusedListener);

    }

    @Override
    public void modify(JSONObject v) throws JSONException {
        super.modify(v);
        if(v.has(JSONKey.FONTSIZE)) {
            // The size is in raw pixels rather than scaled units, so the JSON gives pixel values.
            float fontSize = (float) v.getDouble(JSONKey.FONTSIZE);
            mTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        }
        String newText = null;
        boolean updateText = false;
        if(v.has(JSONKey.TEXT)) {
            newText = v.getString(JSONKey.TEXT);
            updateText = true;
        }
        // For example, rows 1 gives a single vertically centred line, while rows 0 lifts the limit
        // and aligns the text to the top.
        if(v.has(JSONKey.ROWS)) {
            int rows = v.getInt(JSONKey.ROWS);
            if(rows > 0){
                maxRows = rows;
            }else {
                maxRows = Integer.MAX_VALUE;
            }
            if(maxRows == 1){
                mTextView.setSingleLine(true);
                verticalAlign = Gravity.CENTER_VERTICAL;
            }else{
                mTextView.setSingleLine(false);
                verticalAlign = Gravity.TOP;
            }
            UpdateGravity();
            updateText = true;
        }
        if(v.has(JSONKey.COLS)) {
            int cols = v.getInt(JSONKey.COLS);
            if(cols > 0){
                maxCols = cols;
            }else {
                maxCols = Integer.MAX_VALUE;
            }
            updateText = true;
        }
        // A change of ROWS or COLS alone re-trims the current text, so shrinking a limit also
        // shortens text already shown.
        if(updateText){
            if(newText == null) newText = mTextView.getText().toString();
            newText = applyRowsCols(newText);
            mTextView.setText(newText);
        }
        if(v.has(JSONKey.PLACEHOLDER)) {
            mTextView.setHint(v.getString(JSONKey.PLACEHOLDER));
        }
        if(v.has(JSONKey.INPUTTYPE)) {
            // Checked in this order with contains, so "number password" yields a hidden numeric
            // field and "no_autocorrection" applies only when no earlier word matches. The default
            // branch reads maxRows, which the ROWS step above may already have changed in the same
            // call.
            String inputType = v.getString(JSONKey.INPUTTYPE);
            if(inputType.contains("password") && inputType.contains("number")) {
                mTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
                mTextView.setTransformationMethod(PasswordTransformationMethod.getInstance());
                // Keeps the keyboard from opening its full-screen extract editor.
                mTextView.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
            }else if(inputType.contains("password")){
                mTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            }else if(inputType.contains("number")){
                mTextView.setInputType(InputType.TYPE_CLASS_NUMBER);
            }else if(inputType.contains("tel")){
                mTextView.setInputType(InputType.TYPE_CLASS_PHONE);
            }else if(inputType.contains("no_autocorrection")){
                mTextView.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
            }else{
                int multiline = (maxRows == 1) ? 0 : InputType.TYPE_TEXT_FLAG_MULTI_LINE;
                mTextView.setInputType(InputType.TYPE_CLASS_TEXT | multiline);
            }
        }
        if(v.has(JSONKey.ENABLED)) {
            boolean enabled = v.getBoolean(JSONKey.ENABLED);
            mTextView.setEnabled(enabled);
        }
        if(v.has(JSONKey.ONFOCUSED)) {
            onFocused = v.getInt(JSONKey.ONFOCUSED);
        }
        if(v.has(JSONKey.FOCUSED)) {
            if(v.getBoolean(JSONKey.FOCUSED)){
                // Focus is requested and the cursor is placed after the last character.
                mTextView.requestFocus();
                android.widget.EditText et = (android.widget.EditText)mTextView;
                et.setSelection(et.getText().length());
            }else {
                // toggling the enabled state twice drops the focus
                mTextView.setEnabled(!mTextView.isEnabled());
                mTextView.setEnabled(!mTextView.isEnabled());
            }
        }
        if(v.has(JSONKey.ONENTERPRESSED)) {
            onEnterPressed = v.getInt(JSONKey.ONENTERPRESSED);
        }
        if(v.has(JSONKey.ONTEXTCHANGED)) {
            onTextChanged = v.getInt(JSONKey.ONTEXTCHANGED);
        }

        // Handled after INPUTTYPE, so a mask always leaves a phone keyboard. The old mask watcher
        // is removed first so at most one mask runs.
        if (v.has(JSONKey.MASK))
        {
            String mask = v.getString(JSONKey.MASK);
            mTextView.setInputType(InputType.TYPE_CLASS_PHONE);
            if (maskWatcher != null) mTextView.removeTextChangedListener(maskWatcher);
            maskWatcher = new MaskWatcher(mask);
            mTextView.addTextChangedListener(maskWatcher);
        }

    }

    // cuts the text down to maxRows lines and maxCols characters per line
    private String applyRowsCols(String text) {
        if(maxRows < Integer.MAX_VALUE){
            // With maxRows 2, "a\nb\nc" keeps one newline plus the line after it, giving "a\nb".
            // Text with fewer lines than the limit does not match and stays unchanged.
            text = text.replaceFirst("(([^\n]*\n){" + (maxRows - 1) + "}.*)[\\s\\S]*", "$1");
        }
        if(maxCols < Integer.MAX_VALUE){
            // "." stops at newlines, so each line is cut separately: maxCols 3 turns "abcdef\nxy"
            // into "abc\nxy".
            text = text.replaceAll("([^\n]{" + maxCols + "}).*", "$1");
        }
        return text;
    }

    @Override
    JSONObject getCurrentState(){
        JSONObject state = new JSONObject();
        try {
            state.put("text", mTextView.getText());
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return state;
    }


    /**
     * Keeps the text and change start seen before each edit, so afterTextChanged can roll back an
     * edit that breaks the limits.
     */
    protected class RowsColsWatcher implements TextWatcher{
        private String text;
        private int changeStart;

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            text = s.toString();
            changeStart = start;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            if(onTextChanged != -1){
                try {
                    JSONObject json = getCurrentState();
                    json.put("callback", onTextChanged);
                    json.put("hash", getActivityHash());
                    mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(DrawingHandler.DRAWING_CALLBACK, json));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }

        @Override
        public void afterTextChanged(Editable s) {
            // For example, with maxCols 3 and the line "abc", typing "d" makes colCount 4. The
            // edit is cancelled, "abc" is restored and the cursor goes back to 3.
            boolean cancelChange = false;
            int rowCount = 1;
            int colCount = 0;
            for(int i = 0; i < s.length(); i++){
                if(s.charAt(i) == '\n'){
                    rowCount++;
                    colCount = 0;
                    if(rowCount > maxRows){
                        cancelChange = true;
                        break;
                    }
                }else {
                    colCount++;
                    if (colCount > maxCols) {
                        cancelChange = true;
                        break;
                    }
                }
            }
            // Only growth is undone, so deletions always stand even when the text still exceeds a
            // limit. The restore re-enters these callbacks, but its text is shorter than the saved
            // one, so it is not undone again.
            if(cancelChange && s.length() > text.length()){
                int cursor = changeStart;
                mTextView.setText(text);
                ((android.widget.EditText)mTextView).setSelection(cursor);
            }
        }
    }

    /**
     * Reports only when focus is gained; losing focus sends nothing.
     */
    private class OnFocusedListener implements android.view.View.OnFocusChangeListener
    {
        @Override
        public void onFocusChange(android.view.View v, boolean hasFocus) {
            if(hasFocus){
                onFocused();
            }
        }

        private void onFocused() {
            if(onFocused == -1) return;
            try {
                JSONObject json = getCurrentState();
                json.put("callback", onFocused);
                json.put("hash", getActivityHash());
                mAPI.mHandler.sendMessage(mAPI.mHandler.obtainMessage(DrawingHandler.DRAWING_CALLBACK, json));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In the mask, '_' marks a place for typed input, and every other character is a literal
     * inserted automatically.
     */
    protected class MaskWatcher implements TextWatcher
    {
        private final String mask;

        public MaskWatcher(String mask)
        {
            this.mask = mask;
        }

        private boolean isRunning = false;
        private boolean isDeleting = false;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after)
        {
            // Fewer characters inserted than removed marks a deletion, which afterTextChanged
            // leaves alone so literals can be erased.
            isDeleting = count > after;
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count){}
        @Override
        public void afterTextChanged(Editable s)
        {
            // isRunning blocks re-entry, since each insert below triggers afterTextChanged again.
            if(!isRunning && !isDeleting)
            {
                isRunning = true;
                if(s.length() > 0 && s.length() < mask.length() && mask.charAt(s.length()-1) != '_')
                {
                    do
                    {
                        // Inserts the mask character at the typed character's index, pushing the
                        // typed character right. With mask "(___) ___", typing "5" gives "(5";
                        // after "(512", typing "3" inserts ")" and then " ", giving "(512) 3".
                        s.insert(s.length() - 1, mask, s.length() - 1, s.length());
                    }while (s.length() < mask.length() && mask.charAt(s.length()-1) != '_');
                }
                isRunning = false;
            }
        }
    }


}
