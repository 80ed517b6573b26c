/*
 * Covers the ID card path in two tests. The first drives the camera screen in card mode: each of
 * two generated pictures is captured through the "camera.picture" system property, passed to the
 * preview screen, and returned as a result. After that the card screen starts, and its done button
 * hands off to the saver. The saved folder must hold both side images, their .SRC_ originals and a
 * COLLAGE_ image, all sharing one suffix. The second test builds those five files by hand, reopens
 * the card, and runs edit, cancelled deletes, share, save to gallery and a final delete. Static
 * image fields on CameraActivity and IdCardActivity keep their values across tests in one JVM, so
 * they are reset first.
 */
package com.evlera.cameraview.demo;

import static com.evlera.cameraview.demo.TestSteps.click;
import static com.evlera.cameraview.demo.TestSteps.idle;
import static com.evlera.cameraview.demo.TestSteps.latestDialog;
import static com.evlera.cameraview.demo.TestSteps.nextForResult;
import static com.evlera.cameraview.demo.TestSteps.nextStarted;
import static com.evlera.cameraview.demo.TestSteps.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

/** Job 9: ID card front and back from the camera, saved as a card, then the reopened card's actions. */
@RunWith(RobolectricTestRunner.class)
public class IdCardTest {
    @Before
    public void setUp() {
        TestSteps.grantStorageAndCamera();
        CameraActivity.bitmapsList = new ArrayList<>();
        CameraActivity.bytesSourceList = new ArrayList<>();
        IdCardActivity.bitmap_temp = null;
    }

    @After
    public void tearDown() {
        // Clearing the property stops the last capture path from leaking into other tests.
        System.clearProperty("camera.picture");
    }

    @Test
    public void frontAndBackShotsBecomeASavedCard() throws Exception {
        File front = page("front", 800, 520), back = page("back", 760, 500);
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        idle();
        RecyclerView carousel = camera.findViewById(R.id.horizontalRecycleview);
        // Item 1 of the carousel selects the mode whose captures carry ACTIVITY_STATUS
        // id_card_activity. The wait ends once the single-shot toggle is hidden.
        carousel.findViewHolderForAdapterPosition(1).itemView.performClick();
        waitFor(() -> camera.findViewById(R.id.toggleSingle).getVisibility() == View.GONE);

        for (File side : new File[]{front, back}) {
            // Each capture reads its picture from this property, so setting it before each click
            // gives front and back distinct sources.
            System.setProperty("camera.picture", side.getPath());
            camera.findViewById(R.id.capturePhoto).performClick();
            ShadowActivity.IntentForResult preview = nextForResult(camera);
            assertEquals(302, preview.requestCode);
            assertEquals("id_card_activity", preview.intent.getStringExtra("ACTIVITY_STATUS"));
            PicturePreviewActivity pp = Robolectric.buildActivity(PicturePreviewActivity.class, preview.intent).setup().get();
            waitFor(pp::isFinishing);
            // Results between activities built by hand are not delivered automatically, so the
            // preview's result code and intent are fed to the camera here. After the second side,
            // the camera starts the card screen.
            shadowOf(camera).receiveResult(preview.intent, shadowOf(pp).getResultCode(), shadowOf(pp).getResultIntent());
        }
        Intent card = nextStarted(camera);
        assertEquals(IdCardActivity.class.getName(), card.getComponent().getClassName());

        IdCardActivity idCard = Robolectric.buildActivity(IdCardActivity.class, card).setup().get();
        idle();
        idCard.findViewById(R.id.btn_done).performClick();
        Intent save = shadowOf(idCard).getNextStartedActivity();
        assertEquals("id_card_activity", save.getStringExtra("ACTIVITY_STATUS"));
        SaveCollectionImagesActivity saver = Robolectric.buildActivity(SaveCollectionImagesActivity.class, save).setup().get();
        waitFor(saver::isFinishing);

        File folder = new File(TestSteps.tinyDb().getSubFolderPath());
        // The saver creates the card folder directly under .DocScanner in external storage and
        // records it in TinyDB.
        assertEquals(new File(Environment.getExternalStorageDirectory(), ".DocScanner"), folder.getParentFile());
        String[] collage = folder.list((d, n) -> n.startsWith("COLLAGE_"));
        assertEquals(1, collage.length);
        // substring(8) drops the 8-character "COLLAGE_" prefix and leaves the shared suffix, e.g.
        // "COLLAGE_123.jpg" gives "123.jpg".
        String x = collage[0].substring(8);
        assertTrue(x.endsWith(".jpg"));
        // The originals go under .SRC_1_ and .SRC_2_ prefixes placed before the side names, and
        // they must equal the captured bytes exactly.
        assertArrayEquals(Files.readAllBytes(front.toPath()), Files.readAllBytes(new File(folder, ".SRC_1_.ID_CARD_1_" + x).toPath()));
        assertArrayEquals(Files.readAllBytes(back.toPath()), Files.readAllBytes(new File(folder, ".SRC_2_.ID_CARD_2_" + x).toPath()));
        for (String side : new String[]{".ID_CARD_1_", ".ID_CARD_2_", "COLLAGE_"}) {
            // The side images and the collage are only checked to decode, not compared byte for
            // byte.
            assertNotNull(side, BitmapFactory.decodeFile(new File(folder, side + x).getPath()));
        }
        // Five means two sides, two originals and one collage, with nothing else written.
        assertEquals(5, folder.list().length);
    }

    @Test
    public void reopenedCardEditsSavesSharesAndDeletes() throws Exception {
        File folder = TestSteps.docFolder("Card");
        // Every one of the five files ends with this same suffix, the layout the saver produces.
        String x = "42.jpg";
        copy(page("s1", 600, 400), new File(folder, ".ID_CARD_1_" + x));
        copy(page("s2", 600, 400), new File(folder, ".ID_CARD_2_" + x));
        copy(page("r1", 640, 420), new File(folder, ".SRC_1_.ID_CARD_1_" + x));
        copy(page("r2", 640, 420), new File(folder, ".SRC_2_.ID_CARD_2_" + x));
        File collage = copy(page("c", 500, 700), new File(folder, "COLLAGE_" + x));
        Intent open = TestSteps.imageScreenIntent(IdCardActivity.class, collage).putExtra("status", "subActivity");
        IdCardActivity card = Robolectric.buildActivity(IdCardActivity.class, open).setup().get();
        idle();

        // Edit: turn the front in the page editor; the card's files are written again.
        card.findViewById(R.id.btn_edit).performClick();
        ShadowActivity.IntentForResult edit = nextForResult(card);
        assertEquals(CollectionImagesActivity.class.getName(), edit.intent.getComponent().getClassName());
        CollectionImagesActivity editor = Robolectric.buildActivity(CollectionImagesActivity.class, edit.intent).setup().get();
        idle();
        // A single rotate of the front turns the 600x400 side. After the re-save its width must
        // read 400, while the untouched back stays 600.
        click(editor.findViewById(R.id.btnRotate));
        editor.findViewById(R.id.btnDone).performClick();
        waitFor(editor::isFinishing);
        assertEquals("changed", shadowOf(editor).getResultIntent().getStringExtra("GOT_RESULT"));
        byte[] oldCollage = Files.readAllBytes(collage.toPath());
        // A one-element array lets the anonymous drawable set a flag that the test reads
        // afterwards.
        boolean[] drawnOffUiThread = {false};
        // Swapping the capture view's background for a drawable that records its looper lets the
        // test catch the card being drawn off the main thread during the re-save.
        card.findViewById(R.id.ll_capture).setBackground(new ColorDrawable(Color.WHITE) {
            @Override
            public void draw(Canvas c) {
                drawnOffUiThread[0] |= Looper.myLooper() != Looper.getMainLooper();
                super.draw(c);
            }
        });
        shadowOf(card).receiveResult(edit.intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        // The progress overlay hiding marks the end of the re-save.
        waitFor(() -> card.findViewById(R.id.progressbarlay).getVisibility() == View.GONE);
        assertFalse("card drawn off the UI thread", drawnOffUiThread[0]);
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The first broadcast must be the media scan of the public Pictures folder, given as a
        // FileProvider content URI under "com.scan.scanner.provider".
        Intent scan = shadowOf(card.getApplication()).getBroadcastIntents().get(0);
        assertEquals(FileProvider.getUriForFile(card, "com.scan.scanner.provider", pictures), scan.getData());
        assertEquals(400, BitmapFactory.decodeFile(new File(folder, ".ID_CARD_1_" + x).getPath()).getWidth());
        assertEquals(600, BitmapFactory.decodeFile(new File(folder, ".ID_CARD_2_" + x).getPath()).getWidth());
        // The collage must be rewritten with different bytes after the edit.
        assertFalse(java.util.Arrays.equals(oldCollage, Files.readAllBytes(collage.toPath())));

        // Delete, No, Delete, Back, then Share: the chooser opens and the card's files stay.
        card.findViewById(R.id.btn_delete).performClick();
        // Both No and a cancel (Back) must leave the card open and all five files in place, as the
        // count after share confirms.
        click(latestDialog(), DialogInterface.BUTTON_NEGATIVE);
        card.findViewById(R.id.btn_delete).performClick();
        latestDialog().cancel();
        card.findViewById(R.id.btn_share).performClick();
        Intent chooser = nextStarted(card);
        assertEquals(5, folder.list().length);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", uri.getScheme());
        // Share sends the collage itself as a single content URI.
        assertArrayEquals(Files.readAllBytes(collage.toPath()), TestSteps.read(uri));
        assertFalse(card.isFinishing());

        // Save to gallery: a byte copy under the public Pictures folder.
        card.findViewById(R.id.btn_save).performClick();
        click(latestDialog(), DialogInterface.BUTTON_POSITIVE);
        // Exactly one subfolder under Pictures must receive the copy; its name is not checked.
        File[] copies = pictures.listFiles(File::isDirectory);
        assertEquals(1, copies.length);
        assertArrayEquals(Files.readAllBytes(collage.toPath()), Files.readAllBytes(new File(copies[0], collage.getName()).toPath()));

        // Delete, Delete: all five files go and the folder screen opens.
        card.findViewById(R.id.btn_delete).performClick();
        latestDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(card::isFinishing);
        // The final delete must empty the card folder, including both .SRC_ originals.
        assertEquals(0, folder.list().length);
        assertEquals(ExplorerSubActivity.class.getName(), shadowOf(card).getNextStartedActivity().getComponent().getClassName());
    }

    /** A light card on a darker background, with a word on it. */
    private static File page(String name, int w, int h) throws Exception {
        Bitmap b = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(b);
        c.drawColor(Color.rgb(60, 60, 70));
        Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
        p.setColor(Color.rgb(240, 240, 235));
        // The light rectangle covers the middle three quarters each way, e.g. 100 to 700 by 65 to
        // 455 on an 800x520 page.
        c.drawRect(w / 8f, h / 8f, w * 7 / 8f, h * 7 / 8f, p);
        p.setColor(Color.BLACK);
        p.setTextSize(60);
        c.drawText(name, w / 4f, h / 2f, p);
        // The picture is saved in the cache directory, outside any card folder, so the folder
        // listings checked above hold only what the app wrote.
        return TestSteps.save(b, new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".jpg"));
    }

    private static File copy(File from, File to) throws Exception {
        // Files.copy without options fails if the target exists, so each call must use a new name.
        Files.copy(from.toPath(), to.toPath());
        return to;
    }
}
