// Stand-in for the Firebase ML Vision recognition result: the recognized text.
package com.google.firebase.ml.vision.text;

public class FirebaseVisionText {

    private final String text;

    FirebaseVisionText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
