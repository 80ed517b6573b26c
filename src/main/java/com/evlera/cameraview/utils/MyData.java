/*
 * Two parallel arrays that pair each filter name with its thumbnail drawable by index.
 */
package com.evlera.cameraview.utils;

import com.evlera.cameraview.demo.R;

/** The filter list, in the order EffectsActivity applies the filters. */
public class MyData {

    public static String[] nameArray = {"Original", "HDR", "BlackWhite", "Testino", "XPro", "Retro",
            "Ansel", "Sepia", "Cyano", "Georgia", "Sahara", "Instafix"};

    /**
     * This array must keep the same length and order as nameArray, because entry i is the
     * thumbnail for nameArray[i]; both have 12 entries.
     */
    public static int[] drawableArray = {R.drawable.filter_original, R.drawable.filter_hdr,
            R.drawable.filter_blackwhite, R.drawable.filter_testino, R.drawable.filter_xpro,
            R.drawable.filter_retro, R.drawable.filter_ansel, R.drawable.filter_sepia,
            R.drawable.filter_cyano, R.drawable.filter_georgia, R.drawable.filter_sahara,
            R.drawable.filter_instafix};
}
