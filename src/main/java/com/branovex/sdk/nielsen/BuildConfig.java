package com.branovex.sdk.nielsen;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.branovex.sdk.nielsen";
  public static final String BUILD_TYPE = "release";
}
