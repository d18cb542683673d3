package com.allatra;

import android.os.Bundle;

/**
 * Sets the user_report layout only. Anything else comes from that layout or AllatraActivity.
 */
public class UserReportActivity extends AllatraActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.user_report);
    }
}
