/*
 * Runs the command line through TestFiles.main and checks what it prints and writes. It covers the
 * version option, direct FO input, XML plus stylesheet with the intermediate FO kept, options that
 * are incomplete, and an unknown option.
 */
package com.briviza.fpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briviza.fpc.exception.FPCException;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.junit.Test;

/**
 * The command line: version, FO to PDF, XML + XSL to PDF, usage.
 */
public class FPCMainTest {

    @Test
    public void versionPrintsTheVersionOfVersionProperties() throws Exception {
        Properties iProperties = new Properties();
        // version.properties is loaded as a resource of FPCEngine's package, the same source the
        // printed version is compared with.
        try (InputStream iIn = FPCEngine.class.getResourceAsStream("version.properties")) {
            iProperties.load(iIn);
        }
        // The printed text is trimmed so the final line break does not count.
        assertEquals(iProperties.getProperty("application.version"), TestFiles.main("-version").trim());
    }

    @Test
    public void foToPdfHoldsTheTextAndTheFpcProducer() throws Exception {
        File iPdf = new File(TestFiles.dir("main-fo"), "out.pdf");
        // Only the FO and the output are given; the run uses its default configuration.
        TestFiles.main("-fo", "examples/hello.fo", "-pdf", iPdf.getPath());
        assertTrue(TestFiles.text(iPdf).contains("Hello from FPC"));
        try (PDDocument iDoc = PDDocument.load(iPdf)) {
            assertEquals("Airbus FPC - Version " + FPCEngine.getVersion(), iDoc.getDocumentInformation().getProducer());
        }
    }

    @Test
    public void xmlAndXsl2StylesheetToPdfWithTemporaryFo() throws Exception {
        File iDir = TestFiles.dir("main-xml");
        File iPdf = new File(iDir, "out.pdf");
        File iFo = new File(iDir, "out.fo");
        // -tmpfo keeps the FO written between the XSLT step and rendering, so it can be read
        // afterwards.
        TestFiles.main("-xml", "examples/hello.xml", "-xsl", "examples/hello.xsl", "-pdf", iPdf.getPath(),
                "-tmpfo", iFo.getPath());
        // string-join is XSLT 2.0: Saxon ran the stylesheet
        String iFoText = new String(Files.readAllBytes(iFo.toPath()), StandardCharsets.UTF_8);
        // The FO is matched as serialized, with double-quoted attributes.
        assertTrue(iFoText.contains("<fo:block id=\"chain\">XML to XSL to XSL-FO to PDF</fo:block>"));
        assertTrue(TestFiles.text(iPdf).contains("XML to XSL to XSL-FO to PDF"));
    }

    @Test
    public void incompleteOptionsPrintTheUsage() throws Exception {
        File iPdf = new File(TestFiles.dir("main-usage"), "out.pdf");
        // -xsl is missing: the usage is printed, no exception escapes and no PDF is created.
        String iOut = TestFiles.main("-xml", "examples/hello.xml", "-pdf", iPdf.getPath());
        assertTrue(iOut.contains("usage: fpc"));
        assertFalse(iPdf.exists());
    }

    @Test
    public void unknownOptionPrintsTheUsageAndFails() throws Exception {
        // System.out is swapped here rather than through TestFiles.main, because that helper
        // returns the printed text only when the run succeeds, and this run throws.
        java.io.PrintStream iOut = System.out;
        java.io.ByteArrayOutputStream iBuffer = new java.io.ByteArrayOutputStream();
        System.setOut(new java.io.PrintStream(iBuffer, true));
        try {
            com.briviza.fpc.util.FPCMain.main(new String[] {"-nosuch"});
            fail("FPCException expected");
        } catch (FPCException iExc) {
            assertTrue(iExc.getMessage().startsWith("Invalid options"));
        } finally {
            // Restored in finally so a failed assertion does not leave the other tests writing
            // into the buffer.
            System.setOut(iOut);
        }
        assertTrue(iBuffer.toString().contains("usage: fpc"));
    }
}
