// Stand-in for the sticker library's StickerIconEvent: what a corner icon does when touched.
package com.xiaopo.flying.sticker;

import android.view.MotionEvent;

public interface StickerIconEvent {
    // Touch-down and move do nothing unless an icon says otherwise.
    default void onActionDown(StickerView stickerView, Sticker sticker, MotionEvent event) {
    }

    default void onActionMove(StickerView stickerView, MotionEvent event) {
    }

    void onActionUp(StickerView stickerView, MotionEvent event);
}
