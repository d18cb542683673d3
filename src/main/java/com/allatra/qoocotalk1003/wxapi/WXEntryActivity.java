/*
 * Runs WIGActivity's onCreate setup, then finishes immediately without showing anything of its
 * own.
 */
package com.allatra.qoocotalk1003.wxapi;

import android.os.Bundle;

import com.allatra.WIGActivity;

public class WXEntryActivity extends WIGActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        finish();
    }
}
