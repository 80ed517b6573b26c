// Stand-in for the carousel library's item transformer: adjusts an item by its distance from the centre.
package com.evlera.discretescrollview.transform;

import android.view.View;

public interface DiscreteScrollItemTransformer {
    /** position: 0 for the centred item, -1 / 1 one item width to the left / right (clamped). */
    void transformItem(View item, float position);
}
