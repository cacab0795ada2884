package com.mitarel;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.mitarel.quketang";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "mitarel";
  public static final int VERSION_CODE = 26;
  public static final String VERSION_NAME = "1.8.3";
  public static final boolean LOG_DEBUG = true;
}
