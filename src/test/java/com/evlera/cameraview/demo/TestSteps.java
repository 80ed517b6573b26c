package com.evlera.cameraview.demo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.exifinterface.media.ExifInterface;
import androidx.recyclerview.widget.RecyclerView;

import com.notifications.firebase.utils.TinyDB;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

/** Shared steps of the tests: pictures, folders, waiting, started screens, dialogs and touches. Not a test. */
public final class TestSteps {
    /** Page corners (TL, TR, BL, BR as x,y pairs) of the 600x800 test photo: a landscape page. */
    static final float[] PAGE = {60, 200, 540, 230, 40, 600, 560, 580};
    /** Size of that page once flattened (the longer of each pair of opposite sides). */
    static final float FLAT_W = 520.4f, FLAT_H = 400.5f;

    private TestSteps() {
    }

    // Permissions, settings, folders and files.

    static void grantStorageAndCamera() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
    }

    static TinyDB tinyDb() {
        return new TinyDB(RuntimeEnvironment.getApplication());
    }

    static File docFolder(String name) {
        File folder = new File(Environment.getExternalStorageDirectory(), ".DocScanner/" + name);
        folder.mkdirs();
        return folder;
    }

    static File write(File folder, String name, byte[] bytes) throws IOException {
        return Files.write(new File(folder, name).toPath(), bytes).toFile();
    }

    /** What a content URI the app hands out reads as. */
    public static byte[] read(Uri uri) throws IOException {
        try (InputStream in = RuntimeEnvironment.getApplication().getContentResolver().openInputStream(uri)) {
            return in.readAllBytes();
        }
    }

    // Pictures.

    /** The bitmap as JPEG bytes. */
    static byte[] jpeg(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    /** Saves the bitmap as JPEG into the file. */
    static File save(Bitmap bitmap, File file) throws IOException {
        return Files.write(file.toPath(), jpeg(bitmap)).toFile();
    }

    /** Saves the bitmap as JPEG under external storage. */
    public static File save(Bitmap bitmap, String name) throws IOException {
        return save(bitmap, new File(Environment.getExternalStorageDirectory(), name));
    }

    public static void setExifOrientation(File jpeg, int orientation) throws IOException {
        ExifInterface exif = new ExifInterface(jpeg.getPath());
        exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
        exif.saveAttributes();
    }

    /** A light page of the given colour on a dark background, as JPEG bytes. */
    static byte[] page(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        canvas.clipRect(width / 10, height / 10, width * 9 / 10, height * 9 / 10);
        canvas.drawColor(color);
        return jpeg(bitmap);
    }

    /** A cream, slightly skewed page (corners PAGE) with a dark mark at (markX, 300) on a dark background, as JPEG. */
    static File markedPage(String name, int markX) throws IOException {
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

    static int luma(int c) {
        return (Color.red(c) + Color.green(c) + Color.blue(c)) / 3;
    }

    static boolean dark(int c) {
        return luma(c) < 100;
    }

    /** Centre of the dark pixels away from the edges, as fractions of width and height. */
    static float[] mark(Bitmap b) {
        float sx = 0, sy = 0;
        int n = 0;
        for (int y = b.getHeight() / 20; y < b.getHeight() * 19 / 20; y++) {
            for (int x = b.getWidth() / 20; x < b.getWidth() * 19 / 20; x++) {
                if (dark(b.getPixel(x, y))) {
                    sx += x;
                    sy += y;
                    n++;
                }
            }
        }
        return new float[]{sx / n / b.getWidth(), sy / n / b.getHeight()};
    }

    // The main looper and background work.

    /** Runs what is due on the main looper now. */
    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the main looper's clock run on by that long, running what falls due. */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        return waitFor("a condition", value);
    }

    /** Idles the main looper while background work runs, until the value is there (not null, not false); returns it. */
    static <T> T waitFor(String what, Supplier<T> value) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        for (T found = value.get(); ; found = value.get()) {
            if (found != null && !Boolean.FALSE.equals(found)) return found;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            Thread.sleep(50);
            idle(20);
        }
    }

    /** Waits until every AsyncTask queued so far has run and its result reached the main thread. */
    static void drainTasks() throws InterruptedException {
        for (int round = 0; round < 3; round++) {
            CountDownLatch latch = new CountDownLatch(1);
            AsyncTask.SERIAL_EXECUTOR.execute(latch::countDown);
            if (!latch.await(20, TimeUnit.SECONDS)) fail("background tasks did not finish");
            idle(100);
        }
    }

    // Started screens.

    /** Waits for the app to start an activity of the given class and returns its intent; others are skipped. */
    static Intent started(Class<?> cls) throws InterruptedException {
        return waitFor(cls.getSimpleName() + " to start", () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
            }
            return null;
        });
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        return waitFor("a started screen", () -> shadowOf(activity).getNextStartedActivity());
    }

    static ShadowActivity.IntentForResult nextForResult(Activity activity) throws InterruptedException {
        ShadowActivity.IntentForResult found =
                waitFor("a screen started for result", () -> shadowOf(activity).getNextStartedActivityForResult());
        shadowOf(activity).getNextStartedActivity(); // the same start, kept in both queues
        return found;
    }

    /** The intent the folder screen opens an image's screen with: its path (twice), its name and its folder. */
    static Intent imageScreenIntent(Class<? extends Activity> screen, File image) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("imgPath", image.getAbsolutePath())
                .putExtra("imgPathG", image.getAbsolutePath()).putExtra("getImgName", image.getName())
                .putExtra("subFolderPath", image.getParentFile().getAbsolutePath());
    }

    // Clicks and touches.

    /** Clicks the view and runs what the click posted to the main looper (an ad closes, then the action runs). */
    public static void click(View view) {
        view.performClick();
        idle();
    }

    static void click(Dialog dialog, int which) {
        click(((AlertDialog) dialog).getButton(which));
    }

    static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Opens the folder screen the way home does: folder in TinyDB, then the screen, listed. */
    static ExplorerSubActivity openFolder(File folder) throws InterruptedException {
        tinyDb().setSubFolderPath(folder.getAbsolutePath());
        tinyDb().setSubFolderName(folder.getName());
        return open(new Intent(RuntimeEnvironment.getApplication(), ExplorerSubActivity.class));
    }

    static ExplorerSubActivity open(Intent intent) throws InterruptedException {
        ExplorerSubActivity activity = Robolectric.buildActivity(ExplorerSubActivity.class, intent).setup().get();
        drainTasks();
        return activity;
    }

    static int position(ExplorerSubActivity activity, String fileName) {
        for (int i = 0; i < activity.imgsArray.size(); i++) {
            if (new File(activity.imgsArray.get(i).getImgPathG()).getName().equals(fileName)) return i;
        }
        throw new AssertionError(fileName + " is not listed");
    }

    /** The folder screen's grid item at that position, scrolled into view. */
    static View gridItem(ExplorerSubActivity activity, int position) {
        activity.imgsRecyclerView.scrollToPosition(position);
        idle(100);
        RecyclerView.ViewHolder holder = activity.imgsRecyclerView.findViewHolderForAdapterPosition(position);
        assertNotNull("grid item " + position, holder);
        return holder.itemView;
    }

    /** A finger on the grid item of that file: a tap, or held for a long press. */
    static void touch(ExplorerSubActivity activity, String fileName, boolean hold) {
        RecyclerView grid = activity.imgsRecyclerView;
        View item = gridItem(activity, position(activity, fileName));
        float x = (item.getLeft() + item.getRight()) / 2f, y = (item.getTop() + item.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(hold ? 1000 : 50);
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }
}
