/*
 * Runs the WIGActivity creation steps, then finishes at once, so this activity closes as soon as
 * it starts.
 */
package com.allatra.qoocotalk1005.wxapi;

import android.os.Bundle;

import com.allatra.WIGActivity;

//							//
//        微信入口文件           //
//                            //

public class WXEntryActivity extends WIGActivity
{
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        finish();
    }
}
