package com.ralrenex.www.mt45f;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
    public static final boolean DEBUG = false;
    public static final String APPLICATION_ID = "com.ralrenex.www.MT45F";
    public static final String BUILD_TYPE = "release";
    public static final String VERSION_NAME = "1.19.22";
    public static final int VERSION_CODE = 22;
}
