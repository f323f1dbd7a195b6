/*
 * Tests FontTester's display methods on a standard base font, a TrueType font and a Type 1 font,
 * and tests EntityParser's UTF-8 conversion, by checking the files they write. Each font test gets
 * its own directory from TestFiles.dir and calls one FontTester method. That method writes an FO
 * file and a PDF, plus .xml and .xconf files for the embedded fonts. The test reads the files back
 * as Latin-1 text and reads the PDFs through PDFBox. The TrueType and Type 1 tests first run the
 * external fontforge program to derive a font file, so they need fontforge and the system fonts at
 * the paths shown.
 */
package com.briviza.fpc.fonts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.briviza.fpc.TestFiles;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.pdfbox.cos.COSName;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.font.PDFont;
import org.junit.Test;

/**
 * FontTester's display methods and EntityParser.
 */
public class FontToolsTest {

    /**
     * ISO-8859-1 maps every byte to one char, so the asserts can search for ASCII markup whatever
     * other bytes the generated file holds.
     */
    private static String read(final File aFile) throws Exception {
        return new String(Files.readAllBytes(aFile.toPath()), StandardCharsets.ISO_8859_1);
    }

    /** @return the embedded fonts of a PDF's first page whose name contains the given text */
    private static int embeddedFonts(final File aPdf, final String aName) throws Exception {
        // Looks only at the first page and counts fonts whose name contains aName and which PDFBox
        // reports as embedded.
        int iCount = 0;
        // try-with-resources closes the PDDocument even when a resource lookup throws.
        try (PDDocument iDoc = PDDocument.load(aPdf)) {
            PDPage iPage = iDoc.getPage(0);
            for (COSName iFontName : iPage.getResources().getFontNames()) {
                PDFont iFont = iPage.getResources().getFont(iFontName);
                iCount += iFont.getName().contains(aName) && iFont.isEmbedded() ? 1 : 0;
            }
        }
        return iCount;
    }

    /** Runs a FontForge script on a font, writing a font into a directory. */
    private static File fontForge(final String aScript, final File aFont, final File aDir) throws Exception {
        File iOut = new File(aDir, aFont.getName());
        // In -c mode fontforge passes the font path as $1 and the output path as $2 to the script;
        // the output keeps the input's file name inside aDir, and the merged console output goes
        // to fontforge.txt there.
        Process iProcess = new ProcessBuilder("fontforge", "-lang=ff", "-c", aScript, aFont.getPath(), iOut.getPath())
                .redirectErrorStream(true).redirectOutput(new File(aDir, "fontforge.txt")).start();
        // A nonzero exit code fails the test here, before a caller goes on with a font that was
        // never generated.
        assertEquals(0, iProcess.waitFor());
        return iOut;
    }

    @Test
    public void baseFontShowsEveryCharacterOfItsEncoding() throws Exception {
        File iDir = TestFiles.dir("font-base");
        // Asks for Helvetica in normal style and bold weight; the output files take the name of
        // the resolved font, Helvetica-Bold.
        FontTester.displayBaseFont("Helvetica", "normal", "bold", iDir);
        String iFo = read(new File(iDir, "Helvetica-Bold.fo"));
        // A closing </fo:root> at the end shows the FO document was written to completion.
        assertTrue(iFo.trim().endsWith("</fo:root>"));
        // The header line gives the resolved font, the family, the style and bold as weight 700.
        assertTrue(iFo.contains("Helvetica-Bold : Helvetica / normal / 700"));
        // WinAnsiEncoding: 'A' at 0x41 and the euro sign at 0x80
        assertTrue(iFo.contains(">&#x0041;</fo:inline>") && iFo.contains(">&#x20ac;</fo:inline>"));
        // The text extracted from the rendered PDF must hold both the hex label and the glyphs
        // themselves, so the characters reached the PDF and not only the FO.
        String iText = TestFiles.text(new File(iDir, "Helvetica-Bold.pdf"));
        assertTrue(iText.contains("x0041") && iText.contains("A") && iText.contains("\u20ac"));
    }

    @Test
    public void trueTypeFontIsEmbeddedAndSplitIntoPageSequences() throws Exception {
        File iDir = TestFiles.dir("font-ttf");
        // CHAR_PER_PAGE is a mutable static shared across the JVM, so its value is saved here and
        // restored in finally; with 1500 a font as large as DejaVu Sans needs several page
        // sequences.
        int iCharPerPage = FontTester.CHAR_PER_PAGE;
        FontTester.CHAR_PER_PAGE = 1500;
        // FOP 1.0 fails on an inline holding only a soft hyphen (TextLayoutManager.processWord), so
        // the font is shown without its U+00AD (see README)
        File iFont = fontForge("Open($1); Select(0u00ad); Clear(); Generate($2)",
                new File("/usr/share/fonts/truetype/dejavu/DejaVuSans.ttf"), TestFiles.dir("font-ttf-source"));
        try {
            FontTester.displayTTFFont(iFont, iDir);
        } finally {
            FontTester.CHAR_PER_PAGE = iCharPerPage;
        }
        assertTrue(read(new File(iDir, "DejaVuSans.ttf.xml")).contains("<font-name>DejaVuSans</font-name>"));
        assertTrue(read(new File(iDir, "DejaVuSans.ttf.xconf")).contains("name='DEJAVUSANS_TTF'"));
        String iFo = read(new File(iDir, "DejaVuSans.ttf.fo"));
        // Splitting on the page-sequence start tag yields more than two parts only when there are
        // at least two sequences.
        assertTrue(iFo.split("<fo:page-sequence ").length > 2);
        // The family name is the font file name upper-cased with the dot turned into an
        // underscore, the same name the xconf declares.
        assertTrue(iFo.contains("font-family='DEJAVUSANS_TTF'>&#x0041;<"));
        // Exactly one embedded DejaVuSans font appears on the first page.
        assertEquals(1, embeddedFonts(new File(iDir, "DejaVuSans.ttf.pdf"), "DejaVuSans"));
    }

    @Test
    public void type1FontIsShownWithTheGivenEncoding() throws Exception {
        File iDir = TestFiles.dir("font-type1");
        File iPfb = new File("/usr/share/fonts/X11/Type1/NimbusSans-Regular.pfb");
        // Debian ships the font without .pfm: FontForge writes one (0x02) beside a copy of the font
        fontForge("Open($1); Generate($2, \"\", 0x02)", iPfb, iDir);
        // The .pfm generated by fontforge is paired with the original .pfb; the output names join
        // the pfb file name and the encoding name.
        FontTester.displayPFBFontWithEncoding(new File(iDir, "NimbusSans-Regular.pfm"), iPfb, "WinAnsiEncoding", iDir);
        String iFo = read(new File(iDir, "NimbusSans-Regular.pfb_WinAnsiEncoding.fo"));
        assertTrue(iFo.contains("NimbusSans-Regular with WinAnsiEncoding"));
        assertTrue(read(new File(iDir, "NimbusSans-Regular.pfb_WinAnsiEncoding.xml"))
                .contains("<encoding>WinAnsiEncoding</encoding>"));
        assertEquals(1, embeddedFonts(new File(iDir, "NimbusSans-Regular.pfb_WinAnsiEncoding.pdf"), "NimbusSans"));
    }

    @Test
    public void entityParserTurnsUtf8IntoLatin1WithReferences() throws Exception {
        // LoggedMessages collects what EntityParser logs while the block runs, so warnings can be
        // asserted.
        try (TestFiles.LoggedMessages iWarnings = new TestFiles.LoggedMessages(EntityParser.class)) {
            ByteArrayOutputStream iOut = new ByteArrayOutputStream();
            // The input starts with a UTF-8 byte order mark, which the expected output drops; é
            // stays one Latin-1 byte, and characters beyond Latin-1 become hex character
            // references.
            new EntityParser().convertUTF8toEntity(new ByteArrayInputStream(
                    "\ufeffcaf\u00e9 \u20ac \u2603".getBytes(StandardCharsets.UTF_8)),
                    new PrintStream(iOut, true, "ISO-8859-1"));
            assertEquals("caf\u00e9 &#x20ac; &#x2603;", iOut.toString("ISO-8859-1"));
            assertTrue(iWarnings.get().isEmpty());

            // Input with no byte order mark and only ASCII draws the not-UTF-8 warning; its output
            // is thrown away.
            new EntityParser().convertUTF8toEntity(new ByteArrayInputStream("abc".getBytes(StandardCharsets.UTF_8)),
                    new PrintStream(new ByteArrayOutputStream()));
            assertEquals("File is not with UTF-8 encoding", iWarnings.get().get(0));
        }
    }
}
