/*
 * Follows one photo from capture to a saved page under Robolectric, and checks that a gallery
 * import does not leave later shots marked as gallery. The photo is injected through the
 * camera.picture property. The test then builds the preview, effects and save screens in turn,
 * each from the intent the previous one started. The statics the screens share, the collection
 * list and the preview's temp bitmap, are cleared before each test, and the property is cleared
 * after it.
 */
package com.evlera.cameraview.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.view.View;

import com.evlera.multipleimageselect.models.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

/** Job 7: Docs single shot, automatic edges, crop, effects, saved page with its .SRC_ copy. */
@RunWith(RobolectricTestRunner.class)
public class DocsSingleTest {
    @Before
    public void reset() {
        CollectionImagesActivity.collectionBitmapsList = null;
        PicturePreviewActivity.temp = null;
    }

    @After
    public void clear() {
        System.clearProperty("camera.picture");
    }

    @Test
    public void shotIsEdgedCroppedAndSavedWithItsSource() throws Exception {
        File photo = TestSteps.markedPage("shot.jpg", 150);
        System.setProperty("camera.picture", photo.getPath());
        CameraActivity camera = Robolectric.buildActivity(CameraActivity.class).setup().get();
        camera.findViewById(R.id.capturePhoto).performClick();

        Intent toPreview = TestSteps.started(PicturePreviewActivity.class);
        assertEquals("camera", toPreview.getStringExtra("FLAG_STATUS"));
        PicturePreviewActivity preview = Robolectric.buildActivity(PicturePreviewActivity.class, toPreview).setup().get();
        // The outline becomes visible once edge detection has finished, so the corners are read
        // only after that.
        TestSteps.waitFor(() -> preview.mPolygonOutline.getVisibility() == View.VISIBLE);
        Bitmap shown = PicturePreviewActivity.mBitmap;
        // The detected corners are in the shown bitmap's pixels, while TestSteps.PAGE is in a 600
        // by 800 frame, so each corner is scaled. For example, a 300-wide shown bitmap gives sx =
        // 0.5.
        float sx = shown.getWidth() / 600f, sy = shown.getHeight() / 800f;
        // Corner i is compared with PAGE's pair at 2i and 2i + 1, so the points must come in the
        // same order, each within 4 px.
        Map<Integer, PointF> corners = preview.mPolygonOutline.getPoints();
        for (int i = 0; i < 4; i++) {
            assertEquals("x" + i, TestSteps.PAGE[2 * i] * sx, corners.get(i).x, 4);
            assertEquals("y" + i, TestSteps.PAGE[2 * i + 1] * sy, corners.get(i).y, 4);
        }

        preview.findViewById(R.id.done).performClick();
        Intent toEffects = TestSteps.started(EffectsActivity.class);
        assertEquals(0, toEffects.getIntExtra("FLAG_POSITION", -1));
        // temp is the flattened page the crop leaves behind for the effects screen.
        Bitmap flat = PicturePreviewActivity.temp;
        // The page's own size, light out to its corners.
        assertEquals(TestSteps.FLAT_W * sx, flat.getWidth(), 6);
        assertEquals(TestSteps.FLAT_H * sy, flat.getHeight(), 6);
        // The corners are sampled 2 px in from each edge; a luma above 180 means no dark
        // background was kept at the page's corners.
        for (int[] p : new int[][]{{2, 2}, {flat.getWidth() - 3, 2}, {2, flat.getHeight() - 3}, {flat.getWidth() - 3, flat.getHeight() - 3}}) {
            assertTrue(TestSteps.luma(flat.getPixel(p[0], p[1])) > 180);
        }

        EffectsActivity effects = Robolectric.buildActivity(EffectsActivity.class, toEffects).setup().get();
        // Pressing done without choosing an effect still leads to the save screen.
        effects.findViewById(R.id.cropDone).performClick();
        Intent toSave = TestSteps.started(SaveCollectionImagesActivity.class);
        Robolectric.buildActivity(SaveCollectionImagesActivity.class, toSave).setup();
        TestSteps.started(ExplorerSubActivity.class);

        File folder = new File(TestSteps.tinyDb().getSubFolderPath());
        // Only IMG_*.jpg names are counted, and the dotted .SRC_ copy is left out.
        File[] pages = folder.listFiles((d, n) -> n.startsWith("IMG_") && n.endsWith(".jpg"));
        assertEquals(1, pages.length);
        File source = new File(folder, ".SRC_" + pages[0].getName());
        // The source copy must match the shot photo byte for byte.
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(source.toPath()));
        // The page and its source copy must be the only files in the folder.
        assertEquals(2, folder.list().length);
        // The page as the effects screen shows it: the flat page's shape, light to its edges.
        Bitmap saved = BitmapFactory.decodeFile(pages[0].getPath());
        // Only the aspect ratio is compared, within 0.02, so the saved size may differ from the
        // flat page's size.
        assertEquals((float) flat.getWidth() / flat.getHeight(), (float) saved.getWidth() / saved.getHeight(), 0.02);
        assertTrue(TestSteps.luma(saved.getPixel(2, 2)) > 180);
        assertTrue(TestSteps.luma(saved.getPixel(saved.getWidth() - 3, saved.getHeight() - 3)) > 180);
    }

    @Test
    public void shotAfterGalleryImportOpensThePreview() throws Exception {
        TestSteps.grantStorageAndCamera();
        File picked = TestSteps.markedPage("picked.jpg", 150);
        // The controller is kept so the test can pause and resume while the picker and the preview
        // cover the screen.
        ActivityController<CameraActivity> controller = Robolectric.buildActivity(CameraActivity.class).setup();
        CameraActivity camera = controller.get();
        camera.findViewById(R.id.toggleGallery).performClick();
        // The gallery button starts a picker for a result, and its intent is needed to match the
        // result sent back.
        Intent toPicker = shadowOf(camera).getNextStartedActivityForResult().intent;
        // The result is delivered between pause and resume, the same order as a real return from
        // the picker.
        controller.pause();
        shadowOf(camera).receiveResult(toPicker, Activity.RESULT_OK, new Intent().putParcelableArrayListExtra("images",
                new ArrayList<>(Collections.singletonList(new Image(picked.getPath())))));
        controller.resume();
        assertEquals("gallery", TestSteps.started(PicturePreviewActivity.class).getStringExtra("FLAG_STATUS"));

        controller.pause().resume(); // back from the preview
        camera.findViewById(R.id.capturePhoto).performClick();
        // A shot taken after the import must be marked camera again, not left as gallery.
        assertEquals("camera", TestSteps.started(PicturePreviewActivity.class).getStringExtra("FLAG_STATUS"));
    }
}
