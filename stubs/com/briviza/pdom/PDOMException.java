/*
 * Stand-in for the maker's persistent DOM library (PDOM), which is not to be had: a small working
 * replacement of the members FPC calls.
 */
package com.briviza.pdom;

/**
 * A PDOM file cannot be created or read.
 */
public class PDOMException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param aMessage the message
     * @param aCause the cause, or null
     */
    public PDOMException(String aMessage, Throwable aCause) {
        super(aMessage, aCause);
    }
}
