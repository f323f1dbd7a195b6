package com.briviza.fpc;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briviza.fpc.exception.FPCException;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.xml.transform.Templates;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import org.junit.Test;

/**
 * FPCEngine.transform: XML + XSL to FO, templates reused.
 */
public class FPCEngineTest {

    @Test
    public void transformWritesFoWithReusedTemplates() throws Exception {
        File iDir = TestFiles.dir("engine-transform");
        FPCEngine iEngine = FPCEngine.newInstance(null);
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
        File iXsl = TestFiles.write(iDir, "bad.xsl", "<xsl:stylesheet version='2.0'"
                + " xmlns:xsl='http://www.w3.org/1999/XSL/Transform'><xsl:template match='/'>"
                + "<xsl:value-of select='no-such-function()'/></xsl:template></xsl:stylesheet>");
        try {
            FPCEngine.newInstance(null).transform(new StreamSource(new File("examples/hello.xml")),
                    new StreamSource(iXsl), new StreamResult(new File(iDir, "out.fo")), new FPCTransformOptions());
            fail("FPCException expected");
        } catch (FPCException iExc) {
            assertTrue(iExc.getCause() instanceof javax.xml.transform.TransformerConfigurationException);
        }
    }
}
