/*
 * Settings entry whose dialog is built from the password_reset layout; the attribute constructor
 * lets preference XML declare it.
 */
package com.allatra.preference;

import android.content.Context;
import android.preference.DialogPreference;
import android.util.AttributeSet;

import com.allatra.R;

public class PasswordResetDialogPreference extends DialogPreference {

    public PasswordResetDialogPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        setDialogLayoutResource(R.layout.password_reset);
    }
}
