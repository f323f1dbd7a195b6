/*
 * Drives FPCEngine.render with progress listeners set in FPCRenderOptions. PDFRendererTracer
 * writes each rendering event as a line of a text file, and ProgressCanceller stops a run.
 * IdsRecordingTest renders TWO_SEQUENCES too, so its layout fixes the page numbers both tests
 * expect: five lines of block b fill two 3cm pages, and the second sequence starts numbering at
 * 10.
 */
package com.briviza.fpc.progress;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.briviza.fpc.FPCEngine;
import com.briviza.fpc.FPCRenderOptions;
import com.briviza.fpc.TestFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

/**
 * Rendering progress and cancelling, through FPCEngine.render.
 */
public class ProgressTest {

    /** Two page sequences: block b over pages 1 and 2, block c on page 10. */
    public static final String TWO_SEQUENCES = "<fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format'>"
            + "<fo:layout-master-set><fo:simple-page-master master-name='S' page-width='10cm' page-height='3cm'"
            + " margin='0.5cm'><fo:region-body/></fo:simple-page-master></fo:layout-master-set>"
            + "<fo:page-sequence master-reference='S' force-page-count='no-force'><fo:flow flow-name='xsl-region-body'><fo:block id='b'>"
            + "<fo:block>1</fo:block><fo:block>2</fo:block><fo:block>3</fo:block><fo:block>4</fo:block>"
            + "<fo:block>5</fo:block></fo:block></fo:flow></fo:page-sequence>"
            + "<fo:page-sequence master-reference='S' initial-page-number='10'><fo:flow flow-name='xsl-region-body'>"
            + "<fo:block id='c'>last</fo:block></fo:flow></fo:page-sequence></fo:root>";

    @Test
    public void tracerWritesTheEventsInDocumentOrderToItsFile() throws Exception {
        File iDir = TestFiles.dir("progress-tracer");
        File iTrace = new File(iDir, "trace.txt");
        // The tracer's file name comes from this system property; it is cleared before the render,
        // yet the trace still lands in iTrace, so it is read no later than setPdfRendererListener.
        System.setProperty(PDFRendererTracer.FILE_KEY, iTrace.getPath());
        FPCRenderOptions iOptions = new FPCRenderOptions();
        try {
            iOptions.setPdfRendererListener(new PDFRendererTracer());
        } finally {
            System.clearProperty(PDFRendererTracer.FILE_KEY);
        }
        FPCEngine.newInstance(null).render(new StreamSource(TestFiles.write(iDir, "in.fo", TWO_SEQUENCES)),
                new ByteArrayOutputStream(), iOptions);
        // Each page shows its index in the document and, in brackets, its printed number, so the
        // second sequence's first page reads "3 (10)"; block b spans two pages and is started and
        // ended on each of them.
        List<String> iExpected = Arrays.asList("startDocument", "startPageSequence", "startPage 1 (1)", "startId: b",
                "endId: b", "endPage 1 (1)", "startPage 2 (2)", "startId: b", "endId: b", "endPage 2 (2)",
                "endPageSequence", "startPageSequence", "startPage 3 (10)", "startId: c", "endId: c",
                "endPage 3 (10)", "endPageSequence", "endDocument");
        assertEquals(iExpected, Files.readAllLines(iTrace.toPath()));
    }

    @Test
    public void cancelledRunStops() throws Exception {
        File iDir = TestFiles.dir("progress-cancel");
        FPCRenderOptions iOptions = new FPCRenderOptions();
        ProgressCanceller iCanceller = new ProgressCanceller();
        // Cancelled before rendering begins, so the run throws CanceledActionException at the
        // first page.
        iCanceller.setCanceled(true);
        iOptions.setProgressActionListener(iCanceller);
        File iPdf = new File(iDir, "out.pdf");
        // try-with-resources closes the PDF stream whether render returns or throws.
        try (java.io.OutputStream iOut = new java.io.FileOutputStream(iPdf)) {
            FPCEngine.newInstance(null).render(new StreamSource(TestFiles.write(iDir, "in.fo", TWO_SEQUENCES)),
                    iOut, iOptions);
            fail("CanceledActionException expected");
        } catch (CanceledActionException iExc) {
            assertEquals("Rendering canceled at page 1", iExc.getMessage());
        }
    }
}
