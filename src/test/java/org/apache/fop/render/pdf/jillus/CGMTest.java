/*
 * Tests CGM images in PDF output at three levels. Full FO renders are checked by reading the PDF
 * with PDFBox, and bad input must raise an image event while the text after it still renders. The
 * preloader, the adapter and the page tools are also called directly. render sends every event
 * into a list supplied by the caller, and firstImageEvent picks the first resource event from that
 * list. The cgm helper writes minimal binary metafiles for the preloader tests.
 */
package org.apache.fop.render.pdf.jillus;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.briviza.fpc.FPCRenderOptions;
import com.briviza.fpc.TestFiles;
import com.briviza.jillus.toolkit.pdf.PDFIDocument;
import com.briviza.jillus.toolkit.pdf.PDFIIndirectObject;
import com.briviza.jillus.toolkit.pdf.PDFIPage;
import com.briviza.jillus.toolkit.pdf.PDFITools;
import com.briviza.jillus.toolkit.pdf.base.PDFIArray;
import com.briviza.jillus.toolkit.pdf.base.PDFIDictionary;
import com.briviza.jillus.toolkit.pdf.base.PDFINumber;
import com.briviza.jillus.toolkit.pdf.base.PDFIStream;

import java.awt.print.PageFormat;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import org.apache.fop.events.Event;
import org.apache.fop.pdf.PDFDictionary;
import org.apache.fop.pdf.PDFDocument;
import org.apache.fop.pdf.PDFFormXObject;
import org.apache.fop.pdf.PDFReference;
import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDResources;
import org.apache.pdfbox.pdmodel.graphics.form.PDFormXObject;
import org.apache.xmlgraphics.image.loader.ImageInfo;
import org.apache.xmlgraphics.image.loader.ImageSource;
import org.junit.Test;

/**
 * CGM images in fo:external-graphic, through the Jillus stand-in and CGMJillusAdapter.
 */
public class CGMTest {

    /**
     * The file is resolved once against the working directory, and its URI is placed in each
     * external-graphic src.
     */
    private static final File DRAWING = new File("examples/drawing.cgm").getAbsoluteFile();

    /**
     * Returns null if no resource event arrived, so a test that calls getEventID on the result
     * fails with a NullPointerException rather than an assertion message.
     */
    private static Event firstImageEvent(final List<Event> aEvents) {
        for (Event iEvent : aEvents) {
            if (iEvent.getEventID().startsWith("org.apache.fop.ResourceEventProducer.")) {
                return iEvent;
            }
        }
        return null;
    }

    /**
     * The listener appends events in arrival order. The generated FO's 21cm page width becomes
     * 30cm, because the drawing's intrinsic 612pt width is more than 21cm (about 595pt).
     */
    private static File render(final File aDir, final String aFlow, final List<Event> aEvents) throws Exception {
        FPCRenderOptions iOptions = new FPCRenderOptions();
        iOptions.addEventListener(aEvents::add);
        return TestFiles.render(aDir, TestFiles.fo(aFlow).replace("page-width='21cm'", "page-width='30cm'"), null,
                iOptions);
    }

    @Test
    public void cgmIsDrawnTwiceFromOneForm() throws Exception {
        // The second copy is 5cm wide, which is 141.732pt. Its height follows the 2:1 ratio to
        // 70.866pt, which is the matrix checked below.
        String iGraphic = "<fo:block><fo:external-graphic src='" + DRAWING.toURI() + "'/></fo:block>";
        File iPdf = render(TestFiles.dir("cgm-form"), iGraphic + iGraphic.replace("'/>", "' content-width='5cm'/>"),
                new ArrayList<Event>());
        // One XObject name on the page shows that both graphics reuse a single form.
        try (PDDocument iDoc = PDDocument.load(iPdf)) {
            PDResources iResources = iDoc.getPage(0).getResources();
            List<COSName> iNames = new ArrayList<COSName>();
            iResources.getXObjectNames().forEach(iNames::add);
            assertEquals(1, iNames.size());
            PDFormXObject iForm = (PDFormXObject) iResources.getXObject(iNames.get(0));
            // The converter writes round caps and joins, then one m/l/S path per polyline, in VDC
            // units of 0..1000 by 0..500.
            String iDrawing = new String(iForm.getContentStream().toByteArray(), StandardCharsets.US_ASCII);
            assertEquals("1 J 1 j\n0 0 m\n1000 500 l\nS\n0 500 m\n1000 0 l\nS\n100 100 m\n900 100 l\n900 400 l\n"
                    + "100 400 l\n100 100 l\nS\n", iDrawing);
        }
        String iPage = TestFiles.content(iPdf, 0);
        // The intrinsic size is 612 by 306pt, with a negative vertical scale.
        assertTrue(iPage.contains("612 0 0 -306 "));
        assertTrue(iPage.contains("141.731995 0 0 -70.865997 "));
        // Three pieces from the split mean two "/Form1 Do" operators, both followed by more
        // content.
        assertEquals(3, iPage.split("/Form1 Do").length);
    }

    @Test
    public void fileThatIsNotCgmIsLeftToTheOtherPreloaders() throws Exception {
        File iDir = TestFiles.dir("cgm-not");
        // A .cgm name with text content fails the two-byte BEGIN METAFILE check. The result is
        // imageError, not imageIOError.
        File iText = TestFiles.write(iDir, "text.cgm", "not a metafile at all");
        List<Event> iEvents = new ArrayList<Event>();
        File iPdf = render(iDir, "<fo:block><fo:external-graphic src='" + iText.toURI() + "'/>after</fo:block>",
                iEvents);
        assertEquals("org.apache.fop.ResourceEventProducer.imageError", firstImageEvent(iEvents).getEventID());
        assertTrue(TestFiles.text(iPdf).contains("after"));
    }

    @Test
    public void damagedCgmIsReportedAndTheRestRenders() throws Exception {
        File iDir = TestFiles.dir("cgm-damaged");
        File iDamaged = new File(iDir, "damaged.cgm");
        // Thirty bytes keep a valid header, so the file is taken as CGM, but the full read runs
        // out of data. This gives imageIOError with the file's URI as a parameter.
        Files.write(iDamaged.toPath(), Arrays.copyOf(Files.readAllBytes(DRAWING.toPath()), 30));
        List<Event> iEvents = new ArrayList<Event>();
        File iPdf = render(iDir, "<fo:block><fo:external-graphic src='" + iDamaged.toURI() + "'/>after</fo:block>",
                iEvents);
        assertEquals("org.apache.fop.ResourceEventProducer.imageIOError", firstImageEvent(iEvents).getEventID());
        assertTrue(String.valueOf(firstImageEvent(iEvents).getParam("uri")).endsWith("damaged.cgm"));
        assertTrue(TestFiles.text(iPdf).contains("after"));
    }

    /** A binary CGM of the given VDC extent and no picture element. */
    private static File cgm(final File aDir, final String aName, final int aWidth, final int aHeight) throws Exception {
        ByteArrayOutputStream iOut = new ByteArrayOutputStream();
        // Each header packs class in bits 12 and up, id in bits 5 to 11, and parameter length in
        // the low 5 bits. 0x0020 is class 0 id 1, which starts the read. The extent word is class
        // 2 id 6 with 8 bytes: 0, 0, width and height as 16-bit values, so the sizes must fit a
        // signed short. 0x0040 is class 0 id 2, which ends the read. The remaining words have no
        // parameters and are skipped.
        int[] iWords = {0x0020, 0x0060, 0x2000 | (6 << 5) | 8, 0, 0, aWidth, aHeight, 0x0080, 0x00A0, 0x0040};
        for (int iWord : iWords) {
            // write keeps only the low 8 bits, so the high byte goes first, in the big-endian
            // order that readUnsignedShort expects.
            iOut.write(iWord >> 8);
            iOut.write(iWord);
        }
        File iFile = new File(aDir, aName);
        Files.write(iFile.toPath(), iOut.toByteArray());
        return iFile;
    }

    private static ImageInfo preload(final File aCgm) throws Exception {
        ImageSource iSource = new ImageSource(ImageIO.createImageInputStream(aCgm), aCgm.toURI().toString(), true);
        // The lambda supplies an image context with a source resolution of 72.
        return new PreloaderCGM().preloadImage(aCgm.toURI().toString(), iSource, () -> 72f);
    }

    @Test
    public void preloaderFitsThePictureInto612By792Points() throws Exception {
        File iDir = TestFiles.dir("cgm-fit");
        // 1000 by 500 takes min(612/1000, 792/500) = 0.612, giving 612 by 306pt. 500 by 1000 takes
        // min(612/500, 792/1000) = 0.792, giving 396 by 792pt.
        ImageInfo iWide = preload(cgm(iDir, "wide.cgm", 1000, 500));
        assertEquals(612000, iWide.getSize().getWidthMpt());
        assertEquals(306000, iWide.getSize().getHeightMpt());
        ImageInfo iTall = preload(cgm(iDir, "tall.cgm", 500, 1000));
        assertEquals(396000, iTall.getSize().getWidthMpt());
        assertEquals(792000, iTall.getSize().getHeightMpt());
        assertEquals(ImageCGM.MIME_CGM, iTall.getMimeType());
    }

    @Test
    public void adapterCopiesAnObjectReferencedTwiceOnce() throws Exception {
        // One indirect object is stored under both A and B. assertSame checks that the adapter
        // turns it into a single copy.
        PDFIIndirectObject iShared = new PDFIIndirectObject(7, 0, new PDFIDictionary().put("N", new PDFINumber(1)));
        PDFIDictionary iPage = new PDFIDictionary()
                .put("MediaBox", new PDFIArray().add(new PDFINumber(0)).add(new PDFINumber(0))
                        .add(new PDFINumber(200)).add(new PDFINumber(100)))
                .put("Resources", new PDFIDictionary().put("A", iShared).put("B", iShared))
                .put("Contents", new PDFIStream("0 0 m 200 100 l S".getBytes(StandardCharsets.US_ASCII)));
        PDFFormXObject iForm = new CGMJillusAdapter(new PDFDocument("test"))
                .createFormFromPDFIPage(new PDFIPage(iPage), "key");
        PDFDictionary iResources = (PDFDictionary) ((PDFReference) iForm.get("Resources")).getObject();
        assertSame(iResources.get("A"), iResources.get("B"));
        // A 200 by 100 MediaBox scales to 1/200 = 0.005 and 1/100 = 0.01, which maps the page onto
        // a unit square.
        assertEquals(0.005, iForm.getMatrix().getScaleX(), 1e-9);
        assertEquals(0.01, iForm.getMatrix().getScaleY(), 1e-9);
    }

    /** A page of a media box at 0,0. */
    private static PDFIIndirectObject page(final int aWidth, final int aHeight) {
        return new PDFIIndirectObject(0, 0, new PDFIDictionary().put("MediaBox", new PDFIArray()
                .add(new PDFINumber(0)).add(new PDFINumber(0)).add(new PDFINumber(aWidth)).add(new PDFINumber(aHeight))));
    }

    @Test
    public void pdfiToolsFindPagesUnderIntermediatePagesNodesAndTurnWidePages() {
        // The root's kids are an inner Pages node holding pages 100 and 300 wide, then a page 500
        // wide. Index 1 reaches the 300-wide page inside the inner node and index 2 the top-level
        // one, so leaves are counted depth first from 0.
        PDFIDictionary iInner = new PDFIDictionary().put("Kids", new PDFIArray().add(page(100, 200))
                .add(page(300, 200))).put("Count", new PDFINumber(2));
        PDFIDictionary iPages = new PDFIDictionary().put("Kids", new PDFIArray()
                .add(new PDFIIndirectObject(0, 0, iInner)).add(page(500, 200))).put("Count", new PDFINumber(3));
        PDFIDocument iDoc = new PDFIDocument(new PDFIDictionary().put("Root", new PDFIDictionary().put("Pages", iPages)));
        assertEquals(300, PDFITools.getPage(iDoc, 1).getMediaBox().width);
        assertEquals(500, PDFITools.getPage(iDoc, 2).getMediaBox().width);
        // The 300 by 200 page is wider than tall. It reports LANDSCAPE while the width and height
        // stay 300 and 200.
        PageFormat iWide = PDFITools.getPageFormat(iDoc, 1);
        assertEquals(PageFormat.LANDSCAPE, iWide.getOrientation());
        assertEquals(300, iWide.getWidth(), 0);
        assertEquals(200, iWide.getHeight(), 0);
    }
}
