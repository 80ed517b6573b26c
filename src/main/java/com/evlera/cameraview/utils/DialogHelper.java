package com.evlera.cameraview.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.evlera.cameraview.demo.R;

/**
 * The OCR chooser: cloud languages at positions 0..19, the free on-device recogniser at 20.
 */
public class DialogHelper {

    public interface DialogHelperDismissListener {
        void onDismiss(int position, String type, String code);
    }

    private static DialogHelperDismissListener listener;

    public static void setListenerDismiss(DialogHelperDismissListener dismissListener) {
        listener = dismissListener;
    }

    /** A tap on an item closes the dialog and reports the item to the listener. */
    public static void showOcrDialog(Activity activity) {
        String[] names = activity.getResources().getStringArray(R.array.ocr_language_names);
        String[] codes = activity.getResources().getStringArray(R.array.ocr_language_codes);
        new AlertDialog.Builder(activity, R.style.CustomRewardDialogStyle)
                .setTitle(R.string.ocr_dialog_title)
                .setItems(names, (dialog, which) -> listener.onDismiss(which, names[which], codes[which]))
                .show();
    }
}
