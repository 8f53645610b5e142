package com.calrevo.freedomcareplus;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.calrevo.freedomcareplus";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "freedomcareplus";
  public static final int VERSION_CODE = 298;
  public static final String VERSION_NAME = "3.74.8";
  public static final boolean IS_DEVELOPMENT = false;
}
