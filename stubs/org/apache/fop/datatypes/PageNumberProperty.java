/*
 * Stand-in for the PageNumberProperty of the maker's patched Apache FOP, which is not to be had:
 * a page's number as FOP numbered it.
 */
package org.apache.fop.datatypes;

/**
 * The number of a page, as FOP numbered it (initial-page-number included).
 */
public class PageNumberProperty {

    private final int absoluteValue;

    /**
     * @param aAbsoluteValue the page number
     */
    public PageNumberProperty(final int aAbsoluteValue) {
        this.absoluteValue = aAbsoluteValue;
    }

    /**
     * @return the page number
     */
    public int getAbsoluteValue() {
        return this.absoluteValue;
    }

    /** {@inheritDoc} */
    public String toString() {
        return String.valueOf(this.absoluteValue);
    }
}
