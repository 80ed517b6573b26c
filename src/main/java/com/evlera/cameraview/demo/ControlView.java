package com.evlera.cameraview.demo;

import androidx.annotation.NonNull;

/** Holds the callback for camera view controls; no control view is laid out in this app. */
public class ControlView {

    public interface Callback {
        boolean onValueChanged(@NonNull Control control, @NonNull Object value, @NonNull String name);
    }
}
