// Stand-in for the camera library's CameraException: the error type of CameraListener.onCameraError.
package com.evlera.cameraview;

public class CameraException extends RuntimeException {
}
