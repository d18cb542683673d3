package com.allatra.commons.bridge.pojo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Source-only annotation whose constants name the network engines held in GetFilePojo's
 * androidEngine field.
 */
@Retention(RetentionPolicy.SOURCE)
public @interface NetworkEngineType {
    String NetworkEngineTypeURLConn = "HttpURLConnection";
    String NetworkEngineTypeRetrofit = "Retrofit";
}
