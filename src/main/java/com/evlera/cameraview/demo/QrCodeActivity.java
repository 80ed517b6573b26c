/*
 * Runs a camera preview that captures a JPEG on the first resume and on each Scan tap. The JPEG is
 * decoded with ZXing on a background thread, and the text is posted back to the UI thread. result
 * holds the last decoded text, or null when nothing was found; Copy and Open act on it, and their
 * buttons are hidden while it is null. The camera is started in onResume, stopped in onPause and
 * released in onDestroy, following the activity lifecycle.
 */
package com.evlera.cameraview.demo;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.util.Patterns;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.evlera.cameraview.CameraListener;
import com.evlera.cameraview.CameraView;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.Collections;

/**
 * QR scanner opened by CameraActivity for request 101. A frame is taken on start and on each
 * Scan tap; its code is shown with Copy and, for a web address, Open. The mode buttons return
 * GOT_RESULT to CameraActivity. Back leaves the default result (RESULT_CANCELED, no data), which
 * makes CameraActivity close too.
 */
public class QrCodeActivity extends AppCompatActivity implements View.OnClickListener {
    private CameraView camera;
    private TextView qrText;
    private Button btnCopy, btnOpen;
    private String result;
    /**
     * Cleared on the first resume, so coming back from a browser or another app does not trigger a
     * new automatic capture.
     */
    private boolean scanOnStart = true;

    private final CameraListener cameraListener = new CameraListener() {
        @Override
        public void onPictureTaken(@NonNull byte[] jpeg) {
            // Decoding a full frame is slow, so it runs off the main thread, and the UI update is
            // sent back with runOnUiThread.
            new Thread(() -> {
                String text = decode(jpeg);
                runOnUiThread(() -> showResult(text));
            }).start();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qr_code);
        setTitle(R.string.qr_title);
        camera = findViewById(R.id.camera);
        camera.addCameraListener(cameraListener);
        qrText = findViewById(R.id.qrText);
        btnCopy = findViewById(R.id.btnCopy);
        btnOpen = findViewById(R.id.btnOpen);
        for (int id : new int[]{R.id.btnScan, R.id.btnCopy, R.id.btnOpen, R.id.btnIdCard, R.id.btnDocs, R.id.btnOcr}) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        camera.start();
        if (scanOnStart) {
            scanOnStart = false;
            camera.capturePicture();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        camera.destroy();
    }

    /**
     * Returns the text of the QR code in the JPEG frame, or null when none is found.
     */
    private static String decode(byte[] jpeg) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the dimensions, so no pixel memory is allocated yet.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        options.inSampleSize = 1;
        // Doubles the sample size until the longer side is at most 2000 px: a 4000x3000 frame
        // gives 4000/1 = 4000, then 4000/2 = 2000, so inSampleSize stops at 2.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > 2000) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        // Unreadable JPEG bytes give a null bitmap, which is reported as no code found.
        if (bitmap == null) return null;
        int w = bitmap.getWidth(), h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        // HybridBinarizer thresholds block by block, which copes with the uneven lighting of
        // photographed codes.
        BinaryBitmap binary = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
        try {
            // TRY_HARDER trades speed for accuracy; not-found, checksum and format failures are
            // all ReaderException subclasses, so each of them becomes null.
            return new QRCodeReader().decode(binary, Collections.singletonMap(DecodeHintType.TRY_HARDER, Boolean.TRUE)).getText();
        } catch (ReaderException e) {
            return null;
        }
    }

    private void showResult(String text) {
        // The decode thread can finish after the user has left, so the result is dropped instead
        // of being applied to a closing screen.
        if (isFinishing()) return;
        result = text;
        qrText.setText(text != null ? text : getString(R.string.qr_not_found));
        boolean web = text != null && (text.startsWith("http://") || text.startsWith("https://") || Patterns.WEB_URL.matcher(text).matches());
        btnCopy.setVisibility(text != null ? View.VISIBLE : View.GONE);
        btnOpen.setVisibility(web ? View.VISIBLE : View.GONE);
    }

    private void returnMode(String mode) {
        Intent data = new Intent();
        data.putExtra("GOT_RESULT", mode);
        // RESULT_OK with the mode string under GOT_RESULT; finishing delivers this to the caller.
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnScan) {
            qrText.setText(R.string.qr_scanning);
            camera.capturePicture();
        } else if (id == R.id.btnCopy) {
            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
            clipboard.setPrimaryClip(ClipData.newPlainText("QR", result));
            Toast.makeText(this, R.string.qr_copied, Toast.LENGTH_SHORT).show();
        } else if (id == R.id.btnOpen) {
            String url = result.contains("://") ? result : "http://" + result;
            try {
                // When no app handles the link, ActivityNotFoundException is raised; it is shown
                // as a toast instead of crashing the screen.
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            } catch (android.content.ActivityNotFoundException e) {
                Toast.makeText(this, R.string.qr_no_browser, Toast.LENGTH_SHORT).show();
            }
        } else if (id == R.id.btnIdCard) {
            returnMode("action_id_card");
        } else if (id == R.id.btnDocs) {
            returnMode("action_docs");
        } else if (id == R.id.btnOcr) {
            returnMode("action_ocr");
        }
    }
}
