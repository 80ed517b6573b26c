// Stand-in for iText's DocumentException: the checked error of the PDF classes (wraps OpenPDF's).
package com.itextpdf.text;

public class DocumentException extends Exception {
    public DocumentException(Throwable cause) {
        super(cause.getMessage(), cause);
    }
}
