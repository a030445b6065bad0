package com.en.gm.ova;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.en.gm.ova";
  public static final String BUILD_TYPE = "release";
  public static final boolean DEBUG_STATUS = true;
  public static final String FLAVOR = "cn";
}
