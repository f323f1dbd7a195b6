/*
 * Stand-in for the maker's CGM-to-PDF converter (Jillus), which is not to be had: a plain
 * replacement that reads binary CGM and draws its POLYLINE elements on one PDF page.
 */
package com.briviza.jillus.toolkit.pdf.base;

/**
 * A PDF string.
 */
public class PDFIString {

    private final String string;

    /**
     * @param aString the text
     */
    public PDFIString(String aString) {
        this.string = aString;
    }

    /**
     * @return the text
     */
    public String getString() {
        return string;
    }
}
