/*
 * Stand-in for the maker's CGM-to-PDF converter (Jillus), which is not to be had: a plain
 * replacement that reads binary CGM and draws its POLYLINE elements on one PDF page.
 */
package com.briviza.jillus.toolkit.pdf.base;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

/**
 * A PDF stream: its dictionary and its data, kept without filter.
 */
public class PDFIStream extends PDFIDictionary {

    private final byte[] data;

    /**
     * @param aData the data
     */
    public PDFIStream(byte[] aData) {
        this.data = aData;
        put("Length", new PDFINumber(Integer.valueOf(aData.length)));
    }

    /**
     * @return the data, decoded
     */
    public InputStream getUnfilteredStream() {
        return new ByteArrayInputStream(data);
    }
}
