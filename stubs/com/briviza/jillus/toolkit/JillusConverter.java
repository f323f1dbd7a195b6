/*
 * Stand-in for the maker's CGM-to-PDF converter (Jillus), which is not to be had: a plain
 * replacement that reads binary CGM and draws its POLYLINE elements on one PDF page.
 */
package com.briviza.jillus.toolkit;

import com.briviza.jillus.exception.JillusConversionException;
import com.briviza.jillus.toolkit.pdf.PDFIDocument;
import com.briviza.jillus.toolkit.pdf.PDFIIndirectObject;
import com.briviza.jillus.toolkit.pdf.base.PDFIArray;
import com.briviza.jillus.toolkit.pdf.base.PDFIDictionary;
import com.briviza.jillus.toolkit.pdf.base.PDFIName;
import com.briviza.jillus.toolkit.pdf.base.PDFINumber;
import com.briviza.jillus.toolkit.pdf.base.PDFIStream;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

/**
 * Converts a binary CGM into a PDF document of one page.
 */
public class JillusConverter {

    /**
     * Converts a CGM: one page whose MediaBox is the VDC extent and whose content strokes the
     * POLYLINE elements.
     * @param aIn the CGM
     * @param aOptions the conversion options
     * @return the PDF document
     * @throws JillusConversionException if the CGM cannot be read
     */
    public PDFIDocument convert2PDF(InputStream aIn, PDFConverterOptions aOptions) throws JillusConversionException {
        JillusUtils.Metafile iMetafile;
        try {
            iMetafile = JillusUtils.read(aIn);
        } catch (IOException iExc) {
            throw new JillusConversionException("Cannot read CGM: " + iExc.getMessage(), iExc);
        }
        double iWidth = Math.abs(iMetafile.extent.getWidth());
        double iHeight = Math.abs(iMetafile.extent.getHeight());
        StringBuilder iContent = new StringBuilder("1 J 1 j\n");
        for (List<double[]> iPolyline : iMetafile.polylines) {
            for (int i = 0; i < iPolyline.size(); i++) {
                // VDC to page space: the first corner of the extent at 0,0, axes following it
                double[] iPoint = iPolyline.get(i);
                iContent.append(format(Math.signum(iMetafile.extent.getWidth()) * (iPoint[0] - iMetafile.extent.getX())))
                        .append(' ')
                        .append(format(Math.signum(iMetafile.extent.getHeight()) * (iPoint[1] - iMetafile.extent.getY())))
                        .append(i == 0 ? " m\n" : " l\n");
            }
            iContent.append("S\n");
        }
        PDFIIndirectObject iContents = new PDFIIndirectObject(4, 0,
                new PDFIStream(iContent.toString().getBytes(StandardCharsets.US_ASCII)));
        PDFIDictionary iPage = new PDFIDictionary().put("Type", new PDFIName("Page"))
                .put("MediaBox", new PDFIArray().add(number(0)).add(number(0)).add(number(iWidth)).add(number(iHeight)))
                .put("Resources", new PDFIDictionary())
                .put("Contents", iContents);
        PDFIDictionary iPages = new PDFIDictionary().put("Type", new PDFIName("Pages"))
                .put("Kids", new PDFIArray().add(new PDFIIndirectObject(3, 0, iPage)))
                .put("Count", number(1));
        PDFIDictionary iCatalog = new PDFIDictionary().put("Type", new PDFIName("Catalog"))
                .put("Pages", new PDFIIndirectObject(2, 0, iPages));
        return new PDFIDocument(new PDFIDictionary().put("Root", new PDFIIndirectObject(1, 0, iCatalog)));
    }

    private static PDFINumber number(double aValue) {
        return new PDFINumber(Double.valueOf(aValue));
    }

    private static String format(double aValue) {
        return aValue == Math.rint(aValue) ? String.valueOf((long) aValue) : String.valueOf(aValue);
    }
}
