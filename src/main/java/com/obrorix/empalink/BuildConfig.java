package com.obrorix.empalink;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String LIBRARY_PACKAGE_NAME = "com.obrorix.empalink";
  public static final String BUILD_TYPE = "release";
  public static final String E4_API_VERSION = "2.0.0";
}
