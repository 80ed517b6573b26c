// Stand-in for the camera device view: a plain preview (a light page on a dark background) whose shots
// are the file named by System property "camera.picture", or a generated JPEG of such a page.
package com.evlera.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class CameraView extends FrameLayout {

    private static final int DARK = Color.rgb(48, 48, 48);
    private static final int PAGE = Color.rgb(240, 240, 235);

    private final List<CameraListener> listeners = new ArrayList<>();
    private final Handler main = new Handler(Looper.getMainLooper());
    private final Paint pagePaint = new Paint();
    private boolean started;

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(DARK);
        setWillNotDraw(false);
        pagePaint.setColor(PAGE);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawPage(canvas, getWidth(), getHeight());
    }

    /** A 3:4 page filling about 70 % of the frame, centred. */
    private void drawPage(Canvas canvas, int w, int h) {
        float ph = Math.min(h * 0.7f, w * 0.7f * 4 / 3);
        float pw = ph * 3 / 4;
        canvas.drawRect((w - pw) / 2, (h - ph) / 2, (w + pw) / 2, (h + ph) / 2, pagePaint);
    }

    public void setLifecycleOwner(LifecycleOwner owner) {
        owner.getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
            if (event == Lifecycle.Event.ON_RESUME) start();
            else if (event == Lifecycle.Event.ON_PAUSE) stop();
            else if (event == Lifecycle.Event.ON_DESTROY) destroy();
        });
    }

    /** There is no flash here. */
    public void setFlash(Flash flash) {
    }

    public void addCameraListener(CameraListener listener) {
        if (!listeners.contains(listener)) listeners.add(listener);
    }

    public void removeCameraListener(CameraListener listener) {
        listeners.remove(listener);
    }

    public void start() {
        started = true;
    }

    public void stop() {
        started = false;
    }

    public void destroy() {
        stop();
    }

    public boolean isStarted() {
        return started;
    }

    /** Null while the camera is not started. */
    public Size getPictureSize() {
        return started ? new Size() : null;
    }

    /** Takes one shot while started; each registered listener gets it once, on the main thread. */
    public void capturePicture() {
        if (!started) return;
        main.post(() -> {
            byte[] jpeg = takePicture();
            for (CameraListener l : new ArrayList<>(listeners)) l.onPictureTaken(jpeg);
        });
    }

    /** The configured file's bytes as they are (EXIF kept), else a generated JPEG of a page. */
    private byte[] takePicture() {
        String path = System.getProperty("camera.picture");
        if (path != null) {
            try (InputStream in = new FileInputStream(path)) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buf = new byte[8192];
                for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                return out.toByteArray();
            } catch (IOException ignored) {
                // fall back to the generated page
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(1200, 1600, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(DARK);
        drawPage(canvas, 1200, 1600);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        bitmap.recycle();
        return out.toByteArray();
    }
}
