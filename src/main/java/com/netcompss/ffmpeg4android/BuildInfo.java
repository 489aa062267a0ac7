/*
 * Holds constants that describe this build: application id, build type, an empty flavor, version
 * code and name, and a false debug flag.
 */
package com.netcompss.ffmpeg4android;

public final class BuildInfo {
  public static final String APPLICATION_ID = "com.netcompss.ffmpeg4android";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 3220000;
  public static final String VERSION_NAME = "3.22.00.00";
  public static final boolean DEBUG = false;
}
