package com.evlera.cameraview.demo;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.notifications.firebase.utils.TinyDB;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** Shared steps of the folder-screen tests (pictures, folders, waiting, touches). Not a test. */
final class FolderScreens {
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

    /** A light page of the given colour on a dark background, as JPEG bytes. */
    static byte[] page(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.DKGRAY);
        canvas.clipRect(width / 10, height / 10, width * 9 / 10, height * 9 / 10);
        canvas.drawColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
        return out.toByteArray();
    }

    static File write(File folder, String name, byte[] bytes) throws IOException {
        return Files.write(new File(folder, name).toPath(), bytes).toFile();
    }

    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    static void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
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

    /** A finger on the grid item of that file: a tap, or held for a long press. */
    static void touch(ExplorerSubActivity activity, String fileName, boolean hold) {
        RecyclerView grid = activity.imgsRecyclerView;
        int position = position(activity, fileName);
        grid.scrollToPosition(position);
        idle(100);
        RecyclerView.ViewHolder holder = grid.findViewHolderForAdapterPosition(position);
        assertNotNull("grid item of " + fileName, holder);
        View item = holder.itemView;
        float x = (item.getLeft() + item.getRight()) / 2f, y = (item.getTop() + item.getBottom()) / 2f;
        long down = SystemClock.uptimeMillis();
        grid.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        idle(hold ? 1000 : 50);
        grid.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
        idle(100);
    }

    static ShadowActivity.IntentForResult nextForResult(Activity activity) throws InterruptedException {
        ShadowActivity.IntentForResult[] found = new ShadowActivity.IntentForResult[1];
        waitFor("a screen started for result", () -> (found[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        shadowOf(activity).getNextStartedActivity(); // the same start, kept in both queues
        return found[0];
    }

    static Intent nextStarted(Activity activity) throws InterruptedException {
        Intent[] found = new Intent[1];
        waitFor("a started screen", () -> (found[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return found[0];
    }
}
