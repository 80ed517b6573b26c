// Stand-in for the camera library's Flash modes.
package com.evlera.cameraview;

public enum Flash {
    OFF, ON
}
