/*
 * One step of a GroupWatcher chain: it takes text and returns transformed text for the next step.
 */
package com.allatra.ui.views.text.watchers;

import android.widget.EditText;

public abstract class WatcherNode {
    abstract String onTextChanged(EditText editText, String value);
}
