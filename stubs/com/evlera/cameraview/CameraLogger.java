// Stand-in for the camera library's CameraLogger: the stand-in camera logs nothing, so the level is not kept.
package com.evlera.cameraview;

public final class CameraLogger {
    public static void setLogLevel(int level) {
    }
}
