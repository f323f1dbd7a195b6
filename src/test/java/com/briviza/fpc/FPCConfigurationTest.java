/*
 * Checks that an xconf sets both FOP's own settings and FPC's settings. Each test builds its
 * configuration from an XML fragment, or from setters. Some tests render an FO through TestFiles
 * and read the PDF back with PDFBox. The others only query the parsed FPCConfiguration.
 */
package com.briviza.fpc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briviza.fpc.exception.FPCException;
import com.briviza.fpc.fo.marker.CsvRetrieveMarker;
import com.briviza.fpc.fo.marker.TraceRetrieveMarker;
import com.briviza.fpc.xsltransform.XmlRevType;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;


import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.junit.Test;

/**
 * The xconf: FOP's own settings and fonts, and FPC's settings.
 */
public class FPCConfigurationTest {

    /**
     * Wraps the fragment in a fop root element of version 1.0 and parses it from UTF-8 bytes, with
     * no file on disk.
     */
    private static FPCConfiguration xconf(final String aContent) throws FPCException {
        return new FPCConfiguration(new ByteArrayInputStream(
                ("<fop version='1.0'>" + aContent + "</fop>").getBytes(StandardCharsets.UTF_8)));
    }

    /**
     * Each name gets its own emptied work directory, and the run uses default render options.
     */
    private static File render(final FPCConfiguration aConfiguration, final String aFo, final String aName)
            throws Exception {
        return TestFiles.render(TestFiles.dir(aName), aFo, aConfiguration, new FPCRenderOptions());
    }

    @Test
    public void trueTypeFontOfTheXconfIsUsed() throws Exception {
        // The font is embedded from an absolute path on the system, so the test needs that file to
        // exist.
        FPCConfiguration iConf = xconf("<renderers><renderer mime='application/pdf'><fonts>"
                + "<font embed-url='/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf'>"
                + "<font-triplet name='DejaVu' style='normal' weight='normal'/></font>"
                + "</fonts></renderer></renderers>");
        File iPdf = render(iConf, TestFiles.fo("<fo:block font-family='DejaVu'>Dotted</fo:block>"), "conf-font");
        try (PDDocument iDoc = PDDocument.load(iPdf)) {
            PDPage iPage = iDoc.getPage(0);
            boolean iFound = false;
            // The font names of the first page's resources are tested by substring, not equality,
            // and any one match is enough.
            for (COSName iName : iPage.getResources().getFontNames()) {
                iFound |= iPage.getResources().getFont(iName).getName().contains("DejaVuSans");
            }
            assertTrue(iFound);
        }
    }

    @Test
    public void landscapeOrientationTurnsTheDefaultPageSize() throws Exception {
        // The page master gives no page-width or page-height, so the default page settings decide
        // the size.
        String iFo = "<fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format'><fo:layout-master-set>"
                + "<fo:simple-page-master master-name='P'><fo:region-body/></fo:simple-page-master>"
                + "</fo:layout-master-set><fo:page-sequence master-reference='P'><fo:flow flow-name='xsl-region-body'>"
                + "<fo:block>default page</fo:block></fo:flow></fo:page-sequence></fo:root>";
        File iPdf = render(xconf("<default-page-settings orientation='landscape'/>"), iFo, "conf-landscape");
        try (PDDocument iDoc = PDDocument.load(iPdf)) {
            // Width 792 and height 595 points, each to within 1 point: the page is wider than it
            // is high.
            assertEquals(792f, iDoc.getPage(0).getMediaBox().getWidth(), 1f);
            assertEquals(595f, iDoc.getPage(0).getMediaBox().getHeight(), 1f);
        }
    }

    @Test
    public void elementOfAnIgnoredNamespaceIsDropped() throws Exception {
        // Elements in this namespace are expected to be dropped during rendering without failing
        // the run.
        FPCConfiguration iConf = xconf("<ignored-namespace>http://example.com/ignored</ignored-namespace>");
        File iPdf = render(iConf, TestFiles.fo("<fo:block>kept<x:note xmlns:x='http://example.com/ignored'>"
                + "<x:inner/></x:note></fo:block>"), "conf-ignored");
        // The block's own text must survive the dropped element.
        assertTrue(TestFiles.text(iPdf).contains("kept"));
        assertTrue(iConf.isNamespaceIgnored("http://example.com/ignored"));
        // Ignoring a namespace is a separate setting from ignoring its content; here only the
        // first is on.
        assertFalse(iConf.isNamespaceContentIgnored("http://example.com/ignored"));
    }

    @Test
    public void unknownAutomaticGraphicRotationFails() throws Exception {
        // "No" is read as false; an unknown value throws FPCException, and the message must quote
        // the value.
        assertFalse(xconf("<automatic-graphic-rotation>No</automatic-graphic-rotation>").isAutomaticGraphicRotation());
        try {
            xconf("<automatic-graphic-rotation>sometimes</automatic-graphic-rotation>");
            fail("FPCException expected");
        } catch (FPCException iExc) {
            assertTrue(iExc.getMessage().contains("sometimes"));
        }
    }

    @Test
    public void revisionsAreReadWithTheirChangeBarAttributes() throws Exception {
        FPCConfiguration iConf = xconf("<revisions disabled='TRUE'>"
                + "<rev-type rev-start='REVST' rev-end='REVEND' rev-key='revst'/>"
                + "<rev-type rev-start='COCST' rev-end='COCEND' rev-key='cocst'>"
                + "<change-bar-attribute name='change-bar-class' value='coc'/>"
                + "<change-bar-attribute name='change-bar-style' value='dotted'/>"
                + "<change-bar-attribute name='change-bar-color' value='red'/></rev-type></revisions>");
        XmlRevType[] iTypes = iConf.getRevisionTypes();
        assertEquals(2, iTypes.length);
        assertTrue(iConf.isRevisionsDisabled());
        // With no change-bar attributes, the change-bar class falls back to the rev-key value.
        assertEquals("revst", iTypes[0].getChangeBarClass());
        assertFalse(iTypes[0].getChangeBarAttributes().hasNext());
        assertEquals("COCEND", iTypes[1].getEndElement());
        // A change-bar-class attribute sets the class and is left out of the attribute iterator,
        // which holds only style and color, in the order written.
        assertEquals("coc", iTypes[1].getChangeBarClass());
        Iterator<XmlRevType.CBAttr> iAttrs = iTypes[1].getChangeBarAttributes();
        assertEquals("change-bar-style", iAttrs.next().name);
        assertEquals("red", iAttrs.next().value);
        assertFalse(iAttrs.hasNext());
        assertFalse(xconf("<revisions disabled='yes'/>").isRevisionsDisabled());
        // A revisions element with no rev-type gives null, not an empty array.
        assertEquals(null, xconf("<revisions/>").getRevisionTypes());
    }

    @Test
    public void retrieveMarkerImplOfAWrongTypeKeepsTheDefault() throws Exception {
        // A class of the wrong type and a class that cannot be found both keep the
        // CsvRetrieveMarker default; a fitting class is instantiated.
        assertTrue(xconf("<retrieve-marker impl='java.lang.String'/>").getRetrieveMarkerImpl()
                instanceof CsvRetrieveMarker);
        assertTrue(xconf("<retrieve-marker impl='no.such.Class'/>").getRetrieveMarkerImpl()
                instanceof CsvRetrieveMarker);
        assertTrue(xconf("<retrieve-marker impl='" + TraceRetrieveMarker.class.getName() + "'/>")
                .getRetrieveMarkerImpl() instanceof TraceRetrieveMarker);
    }

    @Test
    public void idRecorderSizeKeepsOnlyPositiveValues() throws Exception {
        assertEquals(4096, xconf("<idrecorder-size>4096</idrecorder-size>").getIDRecorderSize());
        // A negative size is stored as 0.
        assertEquals(0, xconf("<idrecorder-size>-5</idrecorder-size>").getIDRecorderSize());
    }

    @Test
    public void orientationSwapsOnlyContradictingSides() throws Exception {
        // Built without an xconf, so only the setters shape the page.
        FPCConfiguration iConf = new FPCConfiguration();
        iConf.setPageWidth("297mm");
        iConf.setPageHeight("210mm");
        // A 297mm by 210mm page is already landscape, so setting landscape leaves the sides as
        // they are; setting portrait swaps them.
        iConf.setPageOrientation(FPCConfiguration.LANDSCAPE_ORIENTATION);
        assertEquals("297mm", iConf.getPageWidth());
        iConf.setPageOrientation(FPCConfiguration.PORTRAIT_ORIENTATION);
        assertEquals("210mm", iConf.getPageWidth());
        assertEquals("297mm", iConf.getPageHeight());
        try {
            // The orientation check is case-sensitive; the rejected value throws
            // ConfigurationException and leaves the page sides unchanged.
            iConf.setPageOrientation("Landscape");
            fail("ConfigurationException expected");
        } catch (ConfigurationException iExc) {
            assertEquals("210mm", iConf.getPageWidth());
        }
    }
}
