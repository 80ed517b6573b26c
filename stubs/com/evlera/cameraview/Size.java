// Stand-in for the camera library's Size of a picture; the app only holds it and reads none of it.
package com.evlera.cameraview;

public class Size {
}
