package com.cyrero.movebond;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean(null);
  public static final String APPLICATION_ID = "com.alcatelcn.movebond";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "prod";
  public static final int VERSION_CODE = 10018;
  public static final String VERSION_NAME = "0.1.0 -1";


  //platform keys
  public static final String CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
  public static final String CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
}
