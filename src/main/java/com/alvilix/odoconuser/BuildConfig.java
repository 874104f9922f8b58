package com.alvilix.odoconuser;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.fc.android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "firstcars";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "1.6";
  // Fields from product flavor: firstcars
  public static final String APP_DOWNLOAD_LINK = "https://play.google.com/store/apps/details?id=com.fc.android";
  public static final String SERVICE_PROVIDER = "FC";
}
