package com.evlera.cameraview.demo;

import android.view.ViewGroup;

import com.evlera.cameraview.CameraView;

/** Camera view controls: its layout width and height, in pixels or a LayoutParams constant. */
public enum Control {
    WIDTH("Width"),
    HEIGHT("Height");

    private final String name;

    Control(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void applyValue(CameraView camera, Object value) {
        ViewGroup.LayoutParams params = camera.getLayoutParams();
        if (this == WIDTH) {
            params.width = (int) value;
        } else {
            params.height = (int) value;
        }
        camera.setLayoutParams(params);
    }
}
