/*
 * Receives an incoming intent, logs it, passes it to the shared WeChatCore instance to handle,
 * then closes at once without showing anything.
 */
package com.allatra.qoocotalk1001.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.allatra.wechat.WeChatCore;

import timber.log.Timber;

public class WXEntryActivity extends Activity {

    @Override
    public void onCreate(Bundle savedBundle) {
        super.onCreate(savedBundle);

        Timber.d("onCreate %s", getIntent());
        WeChatCore.INSTANCE.handleIntent(getIntent());
        finish();
    }
}
