package com.quamevan.phone.base;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.quamevan.jsc";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "jsc";
  public static final int VERSION_CODE = 1008;
  public static final String VERSION_NAME = "1.4.4";
}
