/*
 * Fixed build metadata for a release build: application id, empty flavor, version code 195,
 * version name 1.9, debugging off.
 */
package com.syvevel.im;

/**
 * APP版本信息
 */
public final class BuildInfo {

    public static final String APPLICATION_ID = "com.syvevel.im";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "";
    public static final int VERSION_CODE = 195;
    public static final String VERSION_NAME = "1.9";
    public static final boolean DEBUG = false;

}
