package com.evlera.cameraview.demo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.lowagie.text.Rectangle;
import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.PdfStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;

/** Job 4: a PDF of the selected pages, one A4 page per image, in .PDF Folder. */
@RunWith(RobolectricTestRunner.class)
public class ExplorerSubPdfTest {

    @Test
    public void selectedPagesBecomeOneA4PagePerImage() throws Exception {
        FolderScreens.grantStorageAndCamera();
        File folder = FolderScreens.docFolder("Pages");
        FolderScreens.write(folder, "IMG_1_0.jpg", FolderScreens.page(0xFFFF8080, 100, 140));
        FolderScreens.write(folder, "IMG_1_1.jpg", FolderScreens.page(0xFF80FF80, 160, 120));
        FolderScreens.write(folder, "IMG_1_2.jpg", FolderScreens.page(0xFF8080FF, 200, 100));
        ExplorerSubActivity screen = FolderScreens.openFolder(folder);

        FolderScreens.touch(screen, "IMG_1_0.jpg", true);
        FolderScreens.touch(screen, "IMG_1_2.jpg", false);
        screen.findViewById(R.id.btn_pdf).performClick();
        Intent reopened = FolderScreens.nextStarted(screen);
        assertEquals(ExplorerSubActivity.class.getName(), reopened.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        File pdfFolder = new File(folder.getParentFile(), ".PDF Folder");
        assertEquals(pdfFolder.getAbsolutePath(), FolderScreens.tinyDb().getSubFolderPath());
        assertEquals(".PDF Folder", FolderScreens.tinyDb().getSubFolderName());
        String[] names = pdfFolder.list();
        Arrays.sort(names);
        assertEquals(2, names.length);
        assertTrue(names[1].matches("IMG_PDF_\\d+\\.jpg"));
        assertEquals(names[1].substring("IMG_PDF_".length(), names[1].length() - 4) + ".pdf", names[0]);

        PdfReader reader = new PdfReader(new File(pdfFolder, names[0]).getAbsolutePath());
        assertEquals(2, reader.getNumberOfPages());
        int[] widths = new int[2];
        for (int page = 1; page <= 2; page++) {
            Rectangle size = reader.getPageSize(page);
            assertEquals(595, Math.round(size.getWidth()));
            assertEquals(842, Math.round(size.getHeight()));
            PdfDictionary images = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
            assertEquals(1, images.size());
            PdfStream image = (PdfStream) PdfReader.getPdfObject(images.get(images.getKeys().iterator().next()));
            widths[page - 1] = image.getAsNumber(PdfName.WIDTH).intValue();
        }
        reader.close();
        Arrays.sort(widths);
        assertArrayEquals(new int[]{100, 200}, widths);

        ExplorerSubActivity pdfScreen = FolderScreens.open(reopened);
        assertEquals(1, pdfScreen.imgsArray.size());
        assertTrue(pdfScreen.imgsArray.get(0).getImgPdf());
    }
}
