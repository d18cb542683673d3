package com.allatra;

import android.os.Bundle;

/**
 * Sets the user_messages layout only. Anything else comes from that layout or AllatraActivity.
 */
public class UserMessageActivity extends AllatraActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_messages);
    }
}
