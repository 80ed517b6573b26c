// Stand-in for Firebase ML Vision: both text recognizers hand the work on to Tesseract on this machine.
package com.google.firebase.ml.vision;

import com.google.firebase.ml.vision.text.FirebaseVisionTextRecognizer;

public class FirebaseVision {

    private static final FirebaseVision INSTANCE = new FirebaseVision();
    private final FirebaseVisionTextRecognizer recognizer = new FirebaseVisionTextRecognizer();

    public static FirebaseVision getInstance() {
        return INSTANCE;
    }

    public FirebaseVisionTextRecognizer getOnDeviceTextRecognizer() {
        return recognizer;
    }

    public FirebaseVisionTextRecognizer getCloudTextRecognizer() {
        return recognizer;
    }
}
