/*
 * Stand-in for the maker's CGM-to-PDF converter (Jillus), which is not to be had: a plain
 * replacement that reads binary CGM and draws its POLYLINE elements on one PDF page.
 */
package com.briviza.jillus.exception;

/**
 * A CGM cannot be converted.
 */
public class JillusConversionException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param aMessage the message
     * @param aCause the cause
     */
    public JillusConversionException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}
