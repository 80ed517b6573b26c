// Stand-in for iText's PageSize: the A4 page, in points, as OpenPDF defines it.
package com.itextpdf.text;

import com.lowagie.text.Rectangle;

public final class PageSize {
    public static final Rectangle A4 = com.lowagie.text.PageSize.A4;
}
