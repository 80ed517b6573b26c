package com.evlera.cameraview.freedrawview;

/** Told by FreeDrawView when a stroke starts and when it is finished. */
public interface PathDrawnListener {
    void onPathStart();

    void onNewPathDrawn();
}
