package com.evlera.cameraview.demo;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.os.Environment;
import android.os.Looper;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;
import java.util.function.BooleanSupplier;

/** Test pictures and waiting (not a test). */
final class Pics {
    /** Page corners (TL, TR, BL, BR as x,y pairs) of the 600x800 test photo: a landscape page. */
    static final float[] PAGE = {60, 200, 540, 230, 40, 600, 560, 580};
    /** Size of that page once flattened (the longer of each pair of opposite sides). */
    static final float FLAT_W = 520.4f, FLAT_H = 400.5f;

    /** A cream, slightly skewed page with a dark mark at (markX, 300) on a dark background, as JPEG. */
    static File page(String name, int markX) throws Exception {
        Bitmap b = Bitmap.createBitmap(600, 800, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(40, 40, 40));
        Path p = new Path();
        p.moveTo(PAGE[0], PAGE[1]);
        p.lineTo(PAGE[2], PAGE[3]);
        p.lineTo(PAGE[6], PAGE[7]);
        p.lineTo(PAGE[4], PAGE[5]);
        p.close();
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.rgb(250, 240, 200));
        c.drawPath(p, paint);
        paint.setColor(Color.rgb(30, 30, 30));
        c.drawCircle(markX, 300, 30, paint);
        return save(b, name);
    }

    static File save(Bitmap b, String name) throws Exception {
        File f = new File(Environment.getExternalStorageDirectory(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            b.compress(Bitmap.CompressFormat.JPEG, 95, out);
        }
        return f;
    }

    /** Idles the main looper until the condition holds (background threads keep running). */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean(); Thread.sleep(50)) {
            if (System.currentTimeMillis() > end) fail("timed out");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Waits for the app to start an activity of the given class and returns its intent; others are skipped. */
    static Intent started(Class<?> cls) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor(() -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Centre of the dark pixels away from the edges, as fractions of width and height. */
    static float[] mark(Bitmap b) {
        float sx = 0, sy = 0;
        int n = 0;
        for (int y = b.getHeight() / 20; y < b.getHeight() * 19 / 20; y++) {
            for (int x = b.getWidth() / 20; x < b.getWidth() * 19 / 20; x++) {
                if (luma(b.getPixel(x, y)) < 100) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        return new float[]{sx / n / b.getWidth(), sy / n / b.getHeight()};
    }

    static int luma(int c) {
        return (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
    }

    private Pics() {
    }
}
