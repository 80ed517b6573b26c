/*
 * Checks that pressing PDF on the folder screen with two of three pages selected writes a PDF into
 * a sibling ".PDF Folder", with one A4 page per selected image and an IMG_PDF_ image whose number
 * matches the PDF's name. It also checks that the folder is stored in TinyDB and that the folder
 * screen restarts on it. The PDF is read back with PdfReader to check the page count, the page
 * size and the width of the image embedded on each page. The restarted screen must then list a
 * single item flagged as a PDF.
 */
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
        TestSteps.grantStorageAndCamera();
        File folder = TestSteps.docFolder("Pages");
        TestSteps.write(folder, "IMG_1_0.jpg", TestSteps.page(0xFFFF8080, 100, 140));
        TestSteps.write(folder, "IMG_1_1.jpg", TestSteps.page(0xFF80FF80, 160, 120));
        TestSteps.write(folder, "IMG_1_2.jpg", TestSteps.page(0xFF8080FF, 200, 100));
        ExplorerSubActivity screen = TestSteps.openFolder(folder);

        // Pages 0 and 2 are selected and page 1 (width 160) is left out, so the embedded image
        // widths checked later are 100 and 200.
        TestSteps.touch(screen, "IMG_1_0.jpg", true);
        TestSteps.touch(screen, "IMG_1_2.jpg", false);
        screen.findViewById(R.id.btn_pdf).performClick();
        Intent reopened = TestSteps.nextStarted(screen);
        assertEquals(ExplorerSubActivity.class.getName(), reopened.getComponent().getClassName());
        assertTrue(screen.isFinishing());

        File pdfFolder = new File(folder.getParentFile(), ".PDF Folder");
        assertEquals(pdfFolder.getAbsolutePath(), TestSteps.tinyDb().getSubFolderPath());
        assertEquals(".PDF Folder", TestSteps.tinyDb().getSubFolderName());
        String[] names = pdfFolder.list();
        Arrays.sort(names);
        assertEquals(2, names.length);
        // Sorting puts "<digits>.pdf" first because digits come before 'I'. Stripping the
        // "IMG_PDF_" prefix and the 4-character ".jpg" gives the number, e.g. IMG_PDF_123.jpg must
        // pair with 123.pdf.
        assertTrue(names[1].matches("IMG_PDF_\\d+\\.jpg"));
        assertEquals(names[1].substring("IMG_PDF_".length(), names[1].length() - 4) + ".pdf", names[0]);

        PdfReader reader = new PdfReader(new File(pdfFolder, names[0]).getAbsolutePath());
        assertEquals(2, reader.getNumberOfPages());
        int[] widths = new int[2];
        for (int page = 1; page <= 2; page++) {
            Rectangle size = reader.getPageSize(page);
            // 595 by 842 points is the A4 size in PDF units. The values are rounded because the
            // page size is a float.
            assertEquals(595, Math.round(size.getWidth()));
            assertEquals(842, Math.round(size.getHeight()));
            // Each page must hold exactly one image XObject, and that image's /Width tells which
            // selected page it came from.
            PdfDictionary images = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
            assertEquals(1, images.size());
            PdfStream image = (PdfStream) PdfReader.getPdfObject(images.get(images.getKeys().iterator().next()));
            widths[page - 1] = image.getAsNumber(PdfName.WIDTH).intValue();
        }
        reader.close();
        // Sorting the widths makes the check independent of the order in which the pages were
        // written.
        Arrays.sort(widths);
        assertArrayEquals(new int[]{100, 200}, widths);

        // The restart intent is opened as a real screen to check what the PDF folder lists.
        ExplorerSubActivity pdfScreen = TestSteps.open(reopened);
        assertEquals(1, pdfScreen.imgsArray.size());
        assertTrue(pdfScreen.imgsArray.get(0).getImgPdf());
    }
}
