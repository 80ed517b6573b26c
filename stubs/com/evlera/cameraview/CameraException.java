// Stand-in for the camera library's CameraException: an unchecked error reported by the camera.
package com.evlera.cameraview;

public class CameraException extends RuntimeException {
    public CameraException(String message) {
        super(message);
    }

    public CameraException(Throwable cause) {
        super(cause);
    }
}
