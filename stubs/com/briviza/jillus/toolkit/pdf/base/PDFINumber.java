/*
 * Stand-in for the maker's CGM-to-PDF converter (Jillus), which is not to be had: a plain
 * replacement that reads binary CGM and draws its POLYLINE elements on one PDF page.
 */
package com.briviza.jillus.toolkit.pdf.base;

/**
 * A PDF number.
 */
public class PDFINumber {

    private final Number value;

    /**
     * @param aValue the value
     */
    public PDFINumber(Number aValue) {
        this.value = aValue;
    }

    /**
     * @return the value
     */
    public Number getValue() {
        return value;
    }
}
