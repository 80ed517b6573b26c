// Stand-in for iText's PdfWriter, delegating to OpenPDF's com.lowagie.text.pdf.PdfWriter.
package com.itextpdf.text.pdf;

import com.itextpdf.text.Document;
import com.itextpdf.text.DocumentException;

import java.io.OutputStream;

public class PdfWriter {
    private PdfWriter() {
    }

    /** Makes the document write itself as PDF to out once opened; closing the document ends the file. */
    public static PdfWriter getInstance(Document document, OutputStream out) throws DocumentException {
        try {
            com.lowagie.text.pdf.PdfWriter.getInstance(document, out);
            return new PdfWriter();
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
