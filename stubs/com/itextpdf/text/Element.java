// Stand-in for iText's Element: something a Document can add (here only Image). Backed by OpenPDF.
package com.itextpdf.text;

public interface Element {
}
