// Stand-in for the Firebase ML Vision text recognizer: recognizes with Tesseract (tess4j, language "eng",
// tessdata from System property "tessdata.path") on a worker thread; Task listeners run on the main thread.
package com.google.firebase.ml.vision.text;

import android.graphics.Bitmap;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;
import com.google.firebase.ml.vision.common.FirebaseVisionImage;

import net.sourceforge.tess4j.Tesseract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;

public class FirebaseVisionTextRecognizer {

    public Task<FirebaseVisionText> processImage(FirebaseVisionImage image) {
        TaskCompletionSource<FirebaseVisionText> source = new TaskCompletionSource<>();
        new Thread(() -> {
            try {
                source.setResult(new FirebaseVisionText(recognize(image.getBitmap())));
            } catch (Throwable t) {
                source.setException(t instanceof Exception ? (Exception) t : new Exception(t));
            }
        }).start();
        return source.getTask();
    }

    private static String recognize(Bitmap bitmap) throws Exception {
        File png = File.createTempFile("ocr", ".png");
        try {
            try (OutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            Tesseract tesseract = new Tesseract();
            tesseract.setDatapath(System.getProperty("tessdata.path", "/usr/share/tesseract-ocr/5/tessdata"));
            tesseract.setLanguage("eng");
            // This stub returns only the whole recognized text, trimmed; the library's
            // FirebaseVisionText also gives text blocks, lines and their bounding boxes.
            return tesseract.doOCR(png).trim();
        } finally {
            png.delete();
        }
    }
}
