package com.allatra.helper;

/**
 * Converts a server URL for the mobile operator that a build is made for. This build is made for
 * none, so its URLs go as they are.
 */
public class Mvo {

    public static String toMVO(String url) {
        return url;
    }
}
