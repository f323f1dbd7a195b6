/*
 * Stand-in for the maker's CGM-to-PDF converter (Jillus), which is not to be had: a plain
 * replacement that reads binary CGM and draws its POLYLINE elements on one PDF page.
 */
package com.briviza.jillus.toolkit.pdf;

import com.briviza.jillus.toolkit.pdf.base.PDFIDictionary;

/**
 * A PDF document, reached through its trailer.
 */
public class PDFIDocument {

    private final Trailer trailer;

    /**
     * @param aTrailerDictionary the trailer dictionary (Root)
     */
    public PDFIDocument(PDFIDictionary aTrailerDictionary) {
        this.trailer = new Trailer(aTrailerDictionary);
    }

    /**
     * @return the trailer
     */
    public Trailer getTrailer() {
        return trailer;
    }

    /**
     * The trailer of a PDF document.
     */
    public static class Trailer {

        private final PDFIDictionary dictionary;

        Trailer(PDFIDictionary aDictionary) {
            this.dictionary = aDictionary;
        }

        /**
         * @return the trailer dictionary
         */
        public PDFIDictionary getDictionary() {
            return dictionary;
        }
    }
}
