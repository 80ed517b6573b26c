/*
 * Holds string constants: a flag key with camera and gallery values, and two URI keys.
 */
package com.evlera.cameraview.utils;

public class AppConstants {

    public static final String KEY_FLAG = "FLAG";
    public static final String FLAG_CAMERA = "CAMERA";
    public static final String FLAG_GALLERY = "GALLERY";
    public static final String KEY_URI = "uri";
    public static final String KEY_RAW_URI = "rawuri";
}
