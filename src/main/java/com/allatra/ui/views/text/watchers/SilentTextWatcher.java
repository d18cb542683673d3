package com.allatra.ui.views.text.watchers;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/**
 * A watcher of one edit text whose own changes to the text, made while it handles a change, do not
 * reach it again.
 */
public abstract class SilentTextWatcher implements TextWatcher {
    protected final EditText editText;
    private boolean isHandling;

    public SilentTextWatcher(EditText editText) {
        this.editText = editText;
    }

    public void register() {
        editText.addTextChangedListener(this);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        if (isHandling) return;
        isHandling = true;
        try {
            silentAfterTextChanged(s);
        } finally {
            isHandling = false;
        }
    }

    public abstract void silentAfterTextChanged(Editable s);
}
