package com.evlera.cameraview.utils;

/** One entry of the filter list: its name and its drawable. */
public class Arraylist {

    private final String name;
    private final int drawable;

    public Arraylist(String name, int drawable) {
        this.name = name;
        this.drawable = drawable;
    }

    public String getName() {
        return name;
    }

    public int getDrawable() {
        return drawable;
    }
}
