package com.drarebex.health;

public final class BuildConfig {
    public static final boolean DEBUG = Boolean.parseBoolean("false");
    public static final String APPLICATION_ID = "com.drarebex.bodymonitor";
    public static final String BUILD_TYPE = "release";
    public static final String FLAVOR = "bodymonitor";
    public static final int VERSION_CODE = 96;
    public static final String VERSION_NAME = "2.03.158";
    public static final int WHICH = 2;
}
