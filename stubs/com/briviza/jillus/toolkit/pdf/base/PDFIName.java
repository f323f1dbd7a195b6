/*
 * Stand-in for the maker's CGM-to-PDF converter (Jillus), which is not to be had: a plain
 * replacement that reads binary CGM and draws its POLYLINE elements on one PDF page.
 */
package com.briviza.jillus.toolkit.pdf.base;

/**
 * A PDF name.
 */
public class PDFIName {

    private final String name;

    /**
     * @param aName the name, without the slash
     */
    public PDFIName(String aName) {
        this.name = aName;
    }

    /**
     * @return the name, without the slash
     */
    public String getName() {
        return name;
    }

    /** {@inheritDoc} */
    public boolean equals(Object aOther) {
        return aOther instanceof PDFIName && name.equals(((PDFIName) aOther).name);
    }

    /** {@inheritDoc} */
    public int hashCode() {
        return name.hashCode();
    }
}
