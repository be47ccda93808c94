package com.pelmelix.zy.truckbroker;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "com.pelmelix.zy.truckbroker";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 2020110901;
  public static final String VERSION_NAME = "2.0.4";
}
