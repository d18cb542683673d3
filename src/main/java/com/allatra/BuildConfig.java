package com.allatra;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.allatra.qoocotalk1001";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "AllatraTalk_1001_AllatraTalkExtraAPI";
  public static final int VERSION_CODE = 3196;
  public static final String VERSION_NAME = "1.4.20240917.3196";
  public static final String FLAVOR_default = "AllatraTalk_1001";
  public static final String FLAVOR_api = "_AllatraTalkExtraAPI";
}
