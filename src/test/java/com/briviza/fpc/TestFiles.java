package com.briviza.fpc;

import com.briviza.fpc.util.FPCMain;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.FileUtils;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.text.PDFTextStripper;

/**
 * Files, runs and PDF reading shared by the tests.
 */
public final class TestFiles {

    private TestFiles() {
    }

    /**
     * @param aName the test's name
     * @return an empty work directory under target/
     */
    public static File dir(final String aName) throws IOException {
        // Deleted and recreated each time, so files of an earlier run cannot make a test pass. The
        // result of mkdirs is not checked.
        File iDir = new File("target/test-work", aName).getAbsoluteFile();
        FileUtils.deleteDirectory(iDir);
        iDir.mkdirs();
        return iDir;
    }

    /**
     * Writes a UTF-8 file.
     */
    public static File write(final File aDir, final String aName, final String aContent) throws IOException {
        File iFile = new File(aDir, aName);
        Files.write(iFile.toPath(), aContent.getBytes(StandardCharsets.UTF_8));
        return iFile;
    }

    /**
     * @param aFlow the content of the flow
     * @return an FO document of one page sequence on A4 pages
     */
    public static String fo(final String aFlow) {
        // The fpc namespace is declared on the root so flows can hold fpc elements. The A4 page
        // has 2cm margins.
        return "<fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format' xmlns:fpc='http://briviza.com/fpc'>"
                + "<fo:layout-master-set><fo:simple-page-master master-name='A4' page-width='21cm'"
                + " page-height='29.7cm' margin='2cm'><fo:region-body/></fo:simple-page-master>"
                + "</fo:layout-master-set><fo:page-sequence master-reference='A4'>"
                + "<fo:flow flow-name='xsl-region-body'>" + aFlow + "</fo:flow></fo:page-sequence></fo:root>";
    }

    /**
     * Renders an FO text, written to in.fo, into out.pdf of a directory.
     * @return the PDF
     */
    public static File render(final File aDir, final String aFo, final FPCConfiguration aConfiguration,
            final FPCOptions aOptions) throws Exception {
        File iPdf = new File(aDir, "out.pdf");
        // The stream is closed before returning, so the PDF is complete when read.
        try (OutputStream iOut = new FileOutputStream(iPdf)) {
            // aConfiguration may be null for the defaults.
            FPCEngine.newInstance(aConfiguration).render(new StreamSource(write(aDir, "in.fo", aFo)), iOut, aOptions);
        }
        return iPdf;
    }

    /**
     * Runs FPCMain and returns what it printed.
     */
    public static String main(final String... aArgs) throws Exception {
        PrintStream iOut = System.out;
        ByteArrayOutputStream iBuffer = new ByteArrayOutputStream();
        // Autoflush with UTF-8, decoded below with the same charset. The finally block restores
        // System.out even when main throws, and the exception still propagates.
        System.setOut(new PrintStream(iBuffer, true, "UTF-8"));
        try {
            FPCMain.main(aArgs);
        } finally {
            System.setOut(iOut);
        }
        return iBuffer.toString("UTF-8");
    }

    /**
     * @return the text of a PDF
     */
    public static String text(final File aPdf) throws IOException {
        try (PDDocument iDoc = PDDocument.load(aPdf)) {
            return new PDFTextStripper().getText(iDoc);
        }
    }

    /**
     * @return the decoded content stream of a page of a PDF
     */
    public static String content(final File aPdf, final int aPage) throws IOException {
        try (PDDocument iDoc = PDDocument.load(aPdf)) {
            PDPage iPage = iDoc.getPage(aPage);
            // ISO-8859-1 maps each byte to one char, so binary parts survive and the text
            // operators stay matchable.
            return new String(iPage.getContents().readAllBytes(), StandardCharsets.ISO_8859_1);
        }
    }

    /**
     * Collects the messages logged (through java.util.logging) under a class's name, until closed.
     */
    public static final class LoggedMessages extends Handler implements AutoCloseable {

        /**
         * Meant for try-with-resources. The handler stays on the logger until close.
         */
        private final List<String> messages = new ArrayList<String>();

        private final Logger logger;

        public LoggedMessages(final Class<?> aClass) {
            this.logger = Logger.getLogger(aClass.getName());
            this.logger.addHandler(this);
        }

        public List<String> get() {
            return messages;
        }

        public void publish(final LogRecord aRecord) {
            // Keeps the raw message, with parameters not substituted.
            messages.add(aRecord.getMessage());
        }

        public void flush() {
        }

        public void close() {
            logger.removeHandler(this);
        }
    }
}
