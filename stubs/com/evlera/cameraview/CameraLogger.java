// Stand-in for the camera library's CameraLogger: holds the log level the app sets.
package com.evlera.cameraview;

public final class CameraLogger {
    private static int logLevel;

    private CameraLogger() {
    }

    public static void setLogLevel(int level) {
        logLevel = level;
    }
}
