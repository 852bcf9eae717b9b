package com.galvivex.game;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {

    public static final String APPLICATION_ID = "com.galvivex.game";

    public static final String BUILD_TYPE = "release";

    public static final String FLAVOR = "main";

    public static final int VERSION_CODE = 21;

    public static final String VERSION_NAME = "2.1.6";


    public static final boolean DEBUG = false;
}
