/*
 * Implements the renderer listener by printing one line per callback to a PrintStream. The stream
 * is picked at construction: the file named by the system property FILE_KEY if it can be opened,
 * otherwise standard output; setOutput can replace it later. A page counter, reset by
 * startDocument and raised by startPage, is printed beside each page's absolute value, so
 * startDocument must come first for pages to count from 1.
 */
package com.briviza.fpc.progress;

import com.briviza.fpc.FPCConfiguration;

import java.io.FileNotFoundException;
import java.io.PrintStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.fop.datatypes.PageNumberProperty;

public class PDFRendererTracer
    implements PDFRendererListener
{

    /**
     * System property key, the class name plus ".file", whose value is the path of the trace
     * output file.
     */
    public static final String FILE_KEY = PDFRendererTracer.class.getName() + ".file";

    /**
     * Errors are logged under the FPCConfiguration category, not under this class.
     */
    private static Log log = LogFactory.getLog(FPCConfiguration.class);

    private PrintStream output;

    /**
     * Pages seen since the last startDocument; endPage prints it unchanged, so it matches the
     * preceding startPage.
     */
    private int pageNumber;

    public PDFRendererTracer() {
        initPrintStream();
    }

    private void initPrintStream() {
        // Chooses a stream only when none is set; the constructor calls this once while output is
        // still null.
        if (output == null) {
            String iOutFile = System.getProperty(FILE_KEY);
            if (iOutFile != null) {
                try {
                    output = new PrintStream(iOutFile);
                } catch (final FileNotFoundException iExc) {
                    // An unopenable file is logged and the trace falls through to standard output
                    // instead of failing construction.
                    log.error("Invalid " + FILE_KEY, iExc);
                }
            }
            // Reached when the property is absent or the file could not be opened, so output is
            // not null after construction.
            if (output == null) {
                output = System.out;
            }
        }
    }

    public PrintStream getOutput() {
        return output;
    }

    public void setOutput(final PrintStream aOutput) {
        output = aOutput;
    }

    /*
     * (non-Javadoc)
     * @see com.briviza.fpc.progress.PDFRendererListener#endDocument()
     */
    @Override
    public void endDocument() {
        output.println("endDocument");
    }

    /*
     * (non-Javadoc)
     * @see com.briviza.fpc.progress.PDFRendererListener#endPage(org.apache.fop.datatypes.PageNumberProperty)
     */
    @Override
    public void endPage(final PageNumberProperty aPageNumber) {
        output.println("endPage " + pageNumber + " (" + aPageNumber.getAbsoluteValue() + ")");
    }

    /*
     * (non-Javadoc)
     * @see com.briviza.fpc.progress.PDFRendererListener#endPageSequence()
     */
    @Override
    public void endPageSequence() {
        output.println("endPageSequence");
    }

    /*
     * (non-Javadoc)
     * @see com.briviza.fpc.progress.PDFRendererListener#startDocument()
     */
    @Override
    public void startDocument() {
        output.println("startDocument");
        // Restarting at zero lets the same tracer number the pages of each new document from 1.
        pageNumber = 0;
    }

    /*
     * (non-Javadoc)
     * @see com.briviza.fpc.progress.PDFRendererListener#startPage(org.apache.fop.datatypes.PageNumberProperty)
     */
    @Override
    public void startPage(final PageNumberProperty aPageNumber) {
        // Incremented before printing, so the first page after startDocument prints as 1.
        pageNumber++;
        output.println("startPage " + pageNumber + " (" + aPageNumber.getAbsoluteValue() + ")");
    }

    /*
     * (non-Javadoc)
     * @see com.briviza.fpc.progress.PDFRendererListener#startPageSequence()
     */
    @Override
    public void startPageSequence() {
        output.println("startPageSequence");
    }

    @Override
    public void endId(String aId) {
        output.println("endId: "+aId);
    }

    @Override
    public void startId(String aId) {
        output.println("startId: "+aId);
    }
}
