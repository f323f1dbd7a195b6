/*
 * Stand-in for the maker's CGM-to-PDF converter (Jillus), which is not to be had: a plain
 * replacement that reads binary CGM and draws its POLYLINE elements on one PDF page.
 */
package com.briviza.jillus.toolkit.pdf;

/**
 * An indirect PDF object: a number, a generation and the object.
 */
public class PDFIIndirectObject {

    private final int objectNumber;

    private final int generationNumber;

    private final Object object;

    /**
     * @param aObjectNumber the object number
     * @param aGenerationNumber the generation number
     * @param aObject the object
     */
    public PDFIIndirectObject(int aObjectNumber, int aGenerationNumber, Object aObject) {
        this.objectNumber = aObjectNumber;
        this.generationNumber = aGenerationNumber;
        this.object = aObject;
    }

    /**
     * @return the object number
     */
    public int getObjectNumber() {
        return objectNumber;
    }

    /**
     * @return the generation number
     */
    public int getGenerationNumber() {
        return generationNumber;
    }

    /**
     * @return the object
     */
    public Object getObject() {
        return object;
    }
}
