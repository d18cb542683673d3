package com.allatra.provider;

import android.net.Uri;

public class AllatraContractBase {
    /**
     * The content:// style URI of the provider authority
     */
    public static final Uri AUTHORITY_URI = Uri.parse("content://com.allatra.qoocotalk1001");
}
