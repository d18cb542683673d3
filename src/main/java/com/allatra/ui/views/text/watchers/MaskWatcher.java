/*
 * Formats edited text against a MaskPattern, writes the formatted text back into the field, moves
 * the cursor and passes on only the dynamic part. setMask must run first: it builds the pattern,
 * sets the hint and seeds lastLength, which each change compares against.
 */
package com.allatra.ui.views.text.watchers;

import android.text.TextUtils;
import android.widget.EditText;

import com.allatra.commons.utils.StrUtils;
import com.allatra.ui.views.text.mask.MaskPattern;
import com.allatra.ui.views.text.mask.MaskPojo;

public class MaskWatcher extends WatcherNode {

    private MaskPattern pattern;
    private String hint;
    private int lastLength;

    @Override
    String onTextChanged(EditText editText, String value) {
        boolean isRemoving = value.length() < lastLength;
        // A single typed character is neither removing nor adding; only growth by two or more
        // characters, such as a paste, counts as adding and sends the cursor to the end.
        boolean isAdding = value.length() > lastLength + 1;
        int selectionStart = editText.getSelectionStart();

        // When a deletion leaves the cursor where pattern.isStatic is true, the value is cut to
        // its dynamic part and one character is removed at the matching dynamic index.
        if (isRemoving && pattern.isStatic(selectionStart)){
            value = pattern.getDynamicPart(value, selectionStart);
            value = StrUtils.removeAt(value, pattern.getIndexInDynamic(selectionStart));
        }
        String fullPattern = pattern.validate(value);
        String dynamicPart = pattern.getDynamicPart(fullPattern, -1);

        editText.setText(fullPattern);
        // Taken from the formatted text, not the typed text, so the next comparison uses what the
        // field shows.
        lastLength = fullPattern.length();

        if (isAdding) {
            editText.setSelection(fullPattern.length());
        }
        else if (selectionStart <= 0 || selectionStart >= fullPattern.length()) {
            editText.setSelection(Math.min(selectionStart, fullPattern.length()));
        }
        else if (pattern.isStatic(selectionStart - 1)) {
            if (isRemoving) {
                int newCursor = pattern.lastNonStaticBefore(selectionStart) - 1;
                editText.setSelection(Math.min(newCursor, fullPattern.length()));
            }
            else {
                int newCursor = pattern.nextNonStaticAfter(selectionStart) + 1;
                editText.setSelection(Math.min(newCursor, fullPattern.length()));
            }
        }
        else {
            editText.setSelection(Math.min(selectionStart, fullPattern.length()));
        }
        return dynamicPart;
    }

    public void setMask(EditText editText, MaskPojo mask) {
        pattern = new MaskPattern(mask.pattern);
        // An empty pattern string leaves hint and lastLength unchanged.
        if (TextUtils.isEmpty(mask.pattern)) {
            return;
        }
        if (mask.placeholder != null && mask.placeholder.length() == 1) {
            pattern.setPlaceholder(mask.placeholder);
        }
        hint = pattern.getPlaceholder();
        lastLength = hint.length();
        editText.setHint(hint);
    }
}
