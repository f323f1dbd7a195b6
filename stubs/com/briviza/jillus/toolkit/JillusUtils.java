/*
 * Stand-in for the maker's CGM-to-PDF converter (Jillus), which is not to be had: a plain
 * replacement that reads binary CGM and draws its POLYLINE elements on one PDF page.
 */
package com.briviza.jillus.toolkit;

import java.awt.geom.Rectangle2D;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads binary CGM (ISO 8632-3): VDC EXTENT and POLYLINE, with integer VDC.
 */
public final class JillusUtils {

    private JillusUtils() {
    }

    /**
     * Tells whether a stream starts with a CGM BEGIN METAFILE element; the stream is reset.
     * @param aIn the stream, supporting mark
     * @return true for a binary CGM
     * @throws IOException on a read error
     */
    public static boolean isCGMValid(InputStream aIn) throws IOException {
        aIn.mark(2);
        try {
            int iHigh = aIn.read();
            int iLow = aIn.read();
            return iLow >= 0 && isElement((iHigh << 8) | iLow, 0, 1);
        } finally {
            aIn.reset();
        }
    }

    /**
     * Reads the VDC extent of a CGM; the stream is reset.
     * @param aIn the stream, supporting mark
     * @return the extent: first corner and the signed size to the second corner
     * @throws IOException if the CGM cannot be read
     */
    public static Rectangle2D.Double getCGMBoundingBox(InputStream aIn) throws IOException {
        aIn.mark(Integer.MAX_VALUE);
        try {
            return read(aIn).extent;
        } finally {
            aIn.reset();
        }
    }

    private static boolean isElement(int aHeader, int aClass, int aId) {
        return (aHeader >> 12) == aClass && ((aHeader >> 5) & 0x7F) == aId;
    }

    /**
     * Reads a whole metafile.
     * @param aIn the stream
     * @return its extent and polylines
     * @throws IOException if it is not a complete binary CGM
     */
    static Metafile read(InputStream aIn) throws IOException {
        DataInputStream iIn = new DataInputStream(aIn);
        Metafile iMetafile = new Metafile();
        int iPrecision = 16;
        int iHeader = iIn.readUnsignedShort();
        if (!isElement(iHeader, 0, 1)) {
            throw new IOException("Not a binary CGM: no BEGIN METAFILE");
        }
        while (true) {
            DataInputStream iParams = new DataInputStream(new ByteArrayInputStream(readParameters(iIn, iHeader)));
            if (isElement(iHeader, 0, 2)) { // END METAFILE
                return iMetafile;
            } else if (isElement(iHeader, 3, 1)) { // VDC INTEGER PRECISION
                iPrecision = iParams.readShort();
            } else if (isElement(iHeader, 2, 6)) { // VDC EXTENT
                double iX1 = readVdc(iParams, iPrecision);
                double iY1 = readVdc(iParams, iPrecision);
                iMetafile.extent = new Rectangle2D.Double(iX1, iY1, readVdc(iParams, iPrecision) - iX1,
                        readVdc(iParams, iPrecision) - iY1);
            } else if (isElement(iHeader, 4, 1)) { // POLYLINE
                List<double[]> iPoints = new ArrayList<double[]>();
                while (iParams.available() > 0) {
                    iPoints.add(new double[] {readVdc(iParams, iPrecision), readVdc(iParams, iPrecision)});
                }
                iMetafile.polylines.add(iPoints);
            }
            iHeader = iIn.readUnsignedShort();
        }
    }

    private static double readVdc(DataInputStream aIn, int aPrecision) throws IOException {
        if (aPrecision == 16) {
            return aIn.readShort();
        } else if (aPrecision == 32) {
            return aIn.readInt();
        }
        throw new IOException("Unsupported VDC integer precision: " + aPrecision);
    }

    /** Reads the parameters of an element, long and partitioned forms included, and their padding. */
    private static byte[] readParameters(DataInputStream aIn, int aHeader) throws IOException {
        ByteArrayOutputStream iParams = new ByteArrayOutputStream();
        int iLength = aHeader & 0x1F;
        boolean iMore = false;
        do {
            if (iLength == 0x1F) {
                int iWord = aIn.readUnsignedShort();
                iMore = (iWord & 0x8000) != 0;
                iLength = iWord & 0x7FFF;
            }
            byte[] iBytes = new byte[iLength + (iLength % 2)];
            aIn.readFully(iBytes);
            iParams.write(iBytes, 0, iLength);
            iLength = 0x1F;
        } while (iMore);
        return iParams.toByteArray();
    }

    /**
     * What the stand-in reads of a metafile.
     */
    static final class Metafile {

        /** VDC extent; the CGM default is 0,0 to 32767,32767. */
        Rectangle2D.Double extent = new Rectangle2D.Double(0, 0, 32767, 32767);

        /** The points of each polyline. */
        final List<List<double[]>> polylines = new ArrayList<List<double[]>>();
    }
}
