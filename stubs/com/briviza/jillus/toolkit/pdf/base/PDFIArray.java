/*
 * Stand-in for the maker's CGM-to-PDF converter (Jillus), which is not to be had: a plain
 * replacement that reads binary CGM and draws its POLYLINE elements on one PDF page.
 */
package com.briviza.jillus.toolkit.pdf.base;

import java.util.ArrayList;
import java.util.List;

/**
 * A PDF array; indirect objects in it are not resolved.
 */
public class PDFIArray {

    private final List<Object> items = new ArrayList<Object>();

    /**
     * @param aItem the item to append
     * @return this array
     */
    public PDFIArray add(Object aItem) {
        items.add(aItem);
        return this;
    }

    /**
     * @return the number of items
     */
    public int size() {
        return items.size();
    }

    /**
     * @param aIndex the index
     * @return the item, as stored
     */
    public Object get(int aIndex) {
        return items.get(aIndex);
    }
}
