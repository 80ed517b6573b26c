// Stand-in for iText's Document: OpenPDF's com.lowagie.text.Document, plus add() for the iText-named Image.
package com.itextpdf.text;

public class Document extends com.lowagie.text.Document {
    public Document(Rectangle pageSize, float marginLeft, float marginRight, float marginTop, float marginBottom) {
        super(pageSize, marginLeft, marginRight, marginTop, marginBottom);
    }

    public boolean add(Element element) throws DocumentException {
        if (!(element instanceof Image)) throw new DocumentException(new IllegalArgumentException("Unsupported element " + element));
        try {
            return add(((Image) element).image);
        } catch (com.lowagie.text.DocumentException e) {
            throw new DocumentException(e);
        }
    }
}
