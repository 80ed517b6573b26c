/*
 * Drives the QR path from end to end. A made-up camera frame with a QR code is handed to the
 * camera through the "camera.picture" system property, and choosing the QR mode starts
 * QrCodeActivity. That screen must show the decoded text, and its Docs button returns a result
 * that CameraActivity takes to switch back to Docs mode. The property is cleared after each test
 * so that no later test captures this frame.
 */
package com.evlera.cameraview.demo;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 12: a camera frame holding a QR code shows its text; the Docs button brings the camera back to Docs. */
@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
    /**
     * This is the text encoded into the code and later expected on the QR screen.
     */
    private static final String TEXT = "https://example.org/page?id=42";

    @After
    public void clear() {
        System.clearProperty("camera.picture");
    }

    @Test
    public void frameWithCodeShowsTextAndModeButtonReturnsMode() throws Exception {
        // ZXing encodes TEXT into a 300 by 300 matrix where true marks a dark module.
        BitMatrix code = new QRCodeWriter().encode(TEXT, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap frame = Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        // The code is drawn at (170,90), which centres it in the frame: 170 + 300 + 170 = 640 and
        // 90 + 300 + 90 = 480.
        canvas.drawColor(Color.rgb(120, 110, 100));
        Bitmap qr = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int y = 0; y < 300; y++) {
            for (int x = 0; x < 300; x++) qr.setPixel(x, y, code.get(x, y) ? Color.BLACK : Color.WHITE);
        }
        canvas.drawBitmap(qr, 170, 90, null);
        System.setProperty("camera.picture", TestSteps.save(frame, "qr.jpg").getPath());

        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        RecyclerView modes = camera.findViewById(R.id.horizontalRecycleview);
        // Item 0 of the mode list is QR; clicking it must start QrCodeActivity, whose intent
        // TestSteps.started then fetches.
        modes.findViewHolderForAdapterPosition(0).itemView.performClick(); // "QR"
        Intent toQr = TestSteps.started(QrCodeActivity.class);

        // The QR screen is built from the very intent the camera sent, so its extras arrive
        // unchanged.
        QrCodeActivity qrScreen = Robolectric.buildActivity(QrCodeActivity.class, toQr).setup().get();
        TextView shown = qrScreen.findViewById(R.id.qrText);
        // Decoding may finish after setup, so the test waits for the text instead of reading it at
        // once.
        TestSteps.waitFor(() -> TEXT.contentEquals(shown.getText()));
        assertEquals(View.VISIBLE, qrScreen.findViewById(R.id.btnOpen).getVisibility());

        qrScreen.findViewById(R.id.btnDocs).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(qrScreen).getResultCode());
        Intent reply = shadowOf(qrScreen).getResultIntent();
        assertEquals("action_docs", reply.getStringExtra("GOT_RESULT"));

        View single = camera.findViewById(R.id.toggleSingle);
        // The single-shot toggle is still hidden here, while the camera is in QR mode.
        assertEquals(View.GONE, single.getVisibility());
        // The reply is handed to the camera as the result of its toQr request, as the system would
        // do on return.
        shadowOf(camera).receiveResult(toQr, Activity.RESULT_OK, reply);
        TestSteps.waitFor(() -> single.getVisibility() == View.VISIBLE);
        // Item 2 of the mode list is Docs, and its label must take the selected colour once the
        // mode is back.
        TextView docs = (TextView) modes.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.menuText);
        assertEquals(camera.getResources().getColor(R.color.selectedcolor), docs.getCurrentTextColor());
        assertEquals(true, camera.findViewById(R.id.capturePhoto).isEnabled());
    }
}
