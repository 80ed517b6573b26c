// Stand-in for the camera library's CameraListener: camera events, each a no-op until overridden.
package com.evlera.cameraview;

import androidx.annotation.NonNull;

import java.io.File;

public class CameraListener {
    public void onCameraError(@NonNull CameraException exception) {
    }

    public void onCameraClosed() {
    }

    public void onPictureTaken(@NonNull byte[] jpeg) {
    }

    public void onVideoTaken(@NonNull File video) {
    }
}
