/*
 * Stand-in for the maker's CGM-to-PDF converter (Jillus), which is not to be had: a plain
 * replacement that reads binary CGM and draws its POLYLINE elements on one PDF page.
 */
package com.briviza.jillus.toolkit.pdf.base;

import com.briviza.jillus.toolkit.pdf.PDFIIndirectObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A PDF dictionary.
 */
public class PDFIDictionary {

    private final Map<PDFIName, Object> entries = new LinkedHashMap<PDFIName, Object>();

    /**
     * @param aKey the key
     * @param aValue the value
     * @return this dictionary
     */
    public PDFIDictionary put(String aKey, Object aValue) {
        entries.put(new PDFIName(aKey), aValue);
        return this;
    }

    /**
     * @param aKey the key
     * @return the value, an indirect object being resolved, or null
     */
    public Object getItem(String aKey) {
        Object iValue = entries.get(new PDFIName(aKey));
        return iValue instanceof PDFIIndirectObject ? ((PDFIIndirectObject) iValue).getObject() : iValue;
    }

    /**
     * @param aKey the key
     * @return the value, as stored
     */
    public Object getObject(PDFIName aKey) {
        return entries.get(aKey);
    }

    /**
     * @return the keys (PDFIName), in order
     */
    public List keyList() {
        return new ArrayList<PDFIName>(entries.keySet());
    }
}
