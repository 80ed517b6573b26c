/*
 * Wraps a single Bitmap that is set once in the constructor and read through getImage.
 */
package com.evlera.cameraview.models;

import android.graphics.Bitmap;

public class BitmapModel
{

    Bitmap image;


    public BitmapModel(Bitmap image) {
        this.image = image;
    }

    public Bitmap getImage() {
        return image;
    }
}
