package com.evlera.cameraview.utils;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/** Image view for one side of an ID card; draws like a plain image view. */
public class IdCardImageView extends AppCompatImageView {

    public IdCardImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
