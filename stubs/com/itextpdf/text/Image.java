// Stand-in for iText's Image, delegating to OpenPDF's com.lowagie.text.Image.
package com.itextpdf.text;

import com.lowagie.text.Rectangle;

import java.io.IOException;

public class Image {
    final com.lowagie.text.Image image;

    private Image(com.lowagie.text.Image image) {
        this.image = image;
    }

    /** An image from encoded bytes (PNG, JPEG, GIF, BMP...). */
    public static Image getInstance(byte[] data) throws DocumentException, IOException {
        try {
            return new Image(com.lowagie.text.Image.getInstance(data));
        } catch (com.lowagie.text.BadElementException e) {
            throw new DocumentException(e);
        }
    }

    /** Scales, keeping the aspect ratio, to fit inside the rectangle's width and height. */
    public void scaleToFit(Rectangle rectangle) {
        image.scaleToFit(rectangle.getWidth(), rectangle.getHeight());
    }

    public void setAbsolutePosition(float x, float y) {
        image.setAbsolutePosition(x, y);
    }

    public float getScaledWidth() {
        return image.getScaledWidth();
    }

    public float getScaledHeight() {
        return image.getScaledHeight();
    }
}
