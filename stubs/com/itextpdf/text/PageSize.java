// Stand-in for iText's PageSize: the A4 page, in points, as OpenPDF defines it.
package com.itextpdf.text;

public final class PageSize {
    public static final Rectangle A4 = new Rectangle(com.lowagie.text.PageSize.A4.getWidth(), com.lowagie.text.PageSize.A4.getHeight());

    private PageSize() {
    }
}
