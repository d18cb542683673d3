/*
 * Limits text to a grid of columns and rows by inserting line breaks and dropping extra lines,
 * then returns the text with its breaks removed.
 */
package com.allatra.ui.views.text.watchers;

import android.widget.EditText;

public class SizeWatcher extends WatcherNode {

    public int rows = Integer.MAX_VALUE;
    public int cols = Integer.MAX_VALUE;

    @Override
    String onTextChanged(EditText editText, String value) {
        int initialLength = value.length();
        if (cols < Integer.MAX_VALUE) {
            // Every line longer than cols is broken after each cols characters. With cols = 3,
            // "abcd" becomes "abc\nd" and "axbc" becomes "axb\nc".
            value = value.replaceAll("([^\n]{" + cols + "})(?=[^\n])", "$1\n");
            value = value.replaceAll("([^\n]{" + cols + "}).*", "$1");
        }

        if (rows < Integer.MAX_VALUE) {
            // Keeps rows - 1 full lines plus the next line and drops the rest; with rows = 2,
            // "a\nb\nc" becomes "a\nb".
            value = value.replaceFirst("(([^\n]*\n){" + (rows - 1) + "}.*)[\\s\\S]*", "$1");
        }

        String withoutBreaks = value.replaceAll("\n", "");
        // Only a length change rewrites the field, which also moves the cursor to the end.
        if (value.length() != initialLength) {
            editText.setText(value);
            editText.setSelection(value.length());
        }
        return withoutBreaks;
    }

    public void setMaxRowsAndCols(Integer rows, Integer cols) {
        if (rows != null) this.rows = rows;
        if (cols != null) this.cols = cols;
    }
}
