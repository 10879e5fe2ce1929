package com.lenovo.teachingaio;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.lenovo.teachingaio";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "envProduct";
  public static final int VERSION_CODE = 23071401;
  public static final String VERSION_NAME = "MA5.2.402.0-20230714";
  public static final boolean FORCE_SHOW_PA = false;
}
