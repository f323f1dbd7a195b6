/*
 * Checks FPCEngine's XSLT step and the PDF information it writes. One test compiles a stylesheet
 * once and runs it for two outputs. Another expects a stylesheet that fails to compile to surface
 * as FPCException. The last renders an FO and reads the document information back with PDFBox.
 */
package com.briviza.fpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briviza.fpc.exception.FPCException;

import com.briviza.fpc.util.FPCPDFInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.GregorianCalendar;

import javax.xml.transform.Templates;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDDocumentInformation;
import org.junit.Test;

/**
 * FPCEngine: XML + XSL to FO with templates reused, and the PDF information.
 */
public class FPCEngineTest {

    @Test
    public void transformWritesFoWithReusedTemplates() throws Exception {
        File iDir = TestFiles.dir("engine-transform");
        // The engine is created with a null configuration.
        FPCEngine iEngine = FPCEngine.newInstance(null);
        // The templates are compiled once and used for both outputs, so the second run needs no
        // new compilation.
        Templates iTemplates = iEngine.createXslTemplates(new StreamSource(new File("examples/hello.xsl")),
                new FPCTransformOptions());
        for (String iName : new String[] {"a.fo", "b.fo"}) {
            File iFo = new File(iDir, iName);
            iEngine.transform(new StreamSource(new File("examples/hello.xml")), iTemplates, new StreamResult(iFo),
                    new FPCTransformOptions());
            String iText = new String(Files.readAllBytes(iFo.toPath()), StandardCharsets.UTF_8);
            assertTrue(iText.contains("XML to XSL to XSL-FO to PDF"));
        }
    }

    @Test
    public void stylesheetWithAnErrorFails() throws Exception {
        File iDir = TestFiles.dir("engine-error");
        // The stylesheet calls a function that does not exist, so it fails when compiled, before
        // any input is read.
        File iXsl = TestFiles.write(iDir, "bad.xsl", "<xsl:stylesheet version='2.0'"
                + " xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:template match='/'>"
                + "<xsl:value-of select='no-such-function()'/></xsl:template></xsl:stylesheet>");
        try {
            FPCEngine.newInstance(null).transform(new StreamSource(new File("examples/hello.xml")),
                    new StreamSource(iXsl), new StreamResult(new File(iDir, "out.fo")), new FPCTransformOptions());
            fail("FPCException expected");
        } catch (FPCException iExc) {
            // The engine wraps the failure, keeping the transformer's configuration exception as
            // the cause.
            assertTrue(iExc.getCause() instanceof javax.xml.transform.TransformerConfigurationException);
        }
    }

    @Test
    public void pdfInfoReachesTheDocumentInformation() throws Exception {
        File iDir = TestFiles.dir("engine-info");
        FPCRenderOptions iOptions = new FPCRenderOptions();
        // The options hand out their own PDF information object, which the test fills in place
        // before rendering.
        FPCPDFInfo iInfo = iOptions.getPdfInfo();
        iInfo.setTitle("The title");
        iInfo.setAuthor("The author");
        iInfo.setKeywords("one, two");
        iInfo.setCreator("The creator");
        iInfo.setCreationDate(new GregorianCalendar(2020, Calendar.MARCH, 4).getTime());
        // The FO of the example file is rendered with a null configuration and these options.
        File iPdf = TestFiles.render(iDir, new String(Files.readAllBytes(new File("examples/hello.fo").toPath()),
                StandardCharsets.UTF_8), null, iOptions);
        try (PDDocument iDoc = PDDocument.load(iPdf)) {
            PDDocumentInformation iDocInfo = iDoc.getDocumentInformation();
            assertEquals("The title", iDocInfo.getTitle());
            assertEquals("The author", iDocInfo.getAuthor());
            assertEquals("one, two", iDocInfo.getKeywords());
            assertEquals("The creator", iDocInfo.getCreator());
            // The producer is never set by the test; the renderer fills it from a fixed text and
            // the engine version.
            assertEquals("Airbus FPC - Version " + FPCEngine.getVersion(), iDocInfo.getProducer());
            // Only the year and month fields of the creation date are compared.
            assertEquals(2020, iDocInfo.getCreationDate().get(Calendar.YEAR));
            assertEquals(Calendar.MARCH, iDocInfo.getCreationDate().get(Calendar.MONTH));
        }
    }
}
