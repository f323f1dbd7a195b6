/*
 * Builds sample PDFs that show every character a font can draw, so a font's behaviour can be
 * checked by eye. Each public entry point takes one kind of font: a built-in base font picked by
 * family, style and weight; a TrueType file; or a PFM/PFB pair with a chosen encoding. For the
 * file-based fonts it first writes FOP metrics XML and an xconf that registers the font under a
 * family name. It then writes an FO document with one block per character, showing the hex code
 * and the glyph, and renders it to PDF through render. The mutable static CHAR_PER_PAGE is read
 * only by the TrueType FO writer, so it must be set before displayTTFFont is called, as main does.
 */
package com.briviza.fpc.fonts;

import com.briviza.fpc.FPCConfiguration;
import com.briviza.fpc.FPCEngine;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.OutputStream;
import java.io.PrintStream;

import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.output.NullOutputStream;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.fop.apps.FOUserAgent;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.area.AreaTreeHandler;
import org.apache.fop.fonts.CodePointMapping;
import org.apache.fop.fonts.CustomFont;
import org.apache.fop.fonts.Font;
import org.apache.fop.fonts.FontInfo;
import org.apache.fop.fonts.FontMetrics;
import org.apache.fop.fonts.FontReader;
import org.apache.fop.fonts.FontTriplet;
import org.apache.fop.fonts.MultiByteFont;
import org.apache.fop.fonts.Typeface;
import org.apache.fop.fonts.apps.PFMReader;
import org.apache.fop.fonts.apps.TTFReader;
import org.apache.fop.util.CharUtilities;
import org.xml.sax.InputSource;

/**
 * Tools set to validate font behavior
 */
public final class FontTester {

    /**
     * Char. per page in generated FO
     */
    public static int CHAR_PER_PAGE = Integer.MAX_VALUE;

    protected static Log log = LogFactory.getLog(FontTester.class);

    /**
     * Radix for the parseInt calls below.
     */
    private static final int HEX_BASE = 16;

    /**
     * Upper bound is 0xFFFF - 1 = 0xFFFE (65534), so the range filters below never emit U+FFFF.
     */
    private static final int MAX_UNICODE = Integer.parseInt("FFFF", HEX_BASE) - 1;

    /**
     * Lower bound is 0x21 (33), so the range filters skip space and every control character below
     * it.
     */
    private static final int MIN_UNICODE = Integer.parseInt("21", HEX_BASE);

    /**
     * @param aFontFamily the Font family
     * @param aFontStyle the font style
     * @param aFontWeight the font weight
     * @param aPdfDir directory tu write PDF in
     * @throws Exception if unable to generate
     */
    public static void displayBaseFont(final String aFontFamily, final String aFontStyle,
            final String aFontWeight, final File aPdfDir) throws Exception {
        // A factory and user agent are built only to reach FOP's font table; nothing is rendered
        // through them.
        FopFactory iFopFactory = FopFactory.newInstance();
        FOUserAgent iUserAgent = iFopFactory.newFOUserAgent();
        // The handler needs an output stream, but all output is thrown away because only its
        // FontInfo is used.
        OutputStream iOutput = new NullOutputStream();
        AreaTreeHandler iEventHandler = new AreaTreeHandler(iUserAgent, "application/pdf", iOutput);
        FontInfo iFontInfo = iEventHandler.getFontInfo();
        // Any weight other than "bold" falls back to normal weight. The check is case-sensitive,
        // so "Bold" gives normal with a warning, and a null weight throws.
        int iWeight = Font.WEIGHT_NORMAL;
        if (aFontWeight.equals("bold")) {
            iWeight = Font.WEIGHT_BOLD;
        } else if (!aFontWeight.equals("normal")) {
            log.warn("Only normal/bold weight for base font testing");
        }
        FontTriplet iTriplet = new FontTriplet(aFontFamily, aFontStyle, iWeight);
        // The triplet is turned into FOP's internal key, and the key selects the metrics whose
        // font name and encoding drive the FO.
        String iFontKey = iFontInfo.getInternalFontKey(iTriplet);
        FontMetrics iMetrics = iFontInfo.getMetricsFor(iFontKey);
        String iFontName = iMetrics.getFontName(); 
        File iFO = new File(aPdfDir, iFontName + ".fo");
        // Assumes the metrics object is a Typeface. Its encoding name selects the mapping whose
        // (code, Unicode) pairs become the sample list.
        int[] iEncTable = getEncodingTable(((Typeface) iMetrics).getEncodingName());
        generateFOForBaseFont(iFO, iMetrics.getFontName(), iEncTable, iTriplet);
        log.info("---> FO generated");
        File iPdfFile = new File(aPdfDir, iFontName + ".pdf");
        // Uses a null configuration, unlike the TrueType and PFB paths, which pass the xconf they
        // generated.
        FPCEngine iEngine = FPCEngine.newInstance(null);
        render(iEngine, iFO, iPdfFile);
        log.info("---> PDF generated");
    }

    /**
     * Renders an FO file into a PDF file, closing the PDF file also when rendering fails.
     * @param aEngine the engine
     * @param aFoFile the FO file
     * @param aPdfFile the PDF file
     * @throws Exception if unable to render
     */
    private static void render(final FPCEngine aEngine, final File aFoFile, final File aPdfFile)
            throws Exception {
        // The stream is opened before the try, so the finally block only runs once there is a
        // stream to close.
        OutputStream iPdfStream = new FileOutputStream(aPdfFile);
        try {
            // If rendering throws, the finally block still closes the PDF stream and the exception
            // still reaches the caller.
            aEngine.render(new StreamSource(aFoFile), iPdfStream, null);
        } finally {
            iPdfStream.close();
        }
    }

    /**
     * @param aEncoding the encoding name
     * @return the (code, unicode) pairs of the encoding's mapping
     */
    private static int[] getEncodingTable(final String aEncoding) {
        // The array is indexed by code in the encoding, and each entry holds the Unicode value for
        // that code.
        char[] iUnicodeMap = CodePointMapping.getMapping(aEncoding).getUnicodeCharMap();
        StringBuffer iPairs = new StringBuffer();
        for (int iCode = 0; iCode < iUnicodeMap.length; iCode++) {
            // Unmapped codes are dropped, so only real characters reach the FO.
            if (iUnicodeMap[iCode] != CharUtilities.NOT_A_CHARACTER) {
                // Each kept code adds two chars: the code, then its Unicode value. For example,
                // code 65 mapped to U+0041 adds 65, 65, so even indexes hold codes and odd indexes
                // hold Unicode values.
                iPairs.append((char) iCode).append(iUnicodeMap[iCode]);
            }
        }
        // Copies the flat char pairs into ints. The length is always even, which the step-by-two
        // loop in generateFOForBaseFont relies on.
        int[] iTable = new int[iPairs.length()];
        for (int iIndex = 0; iIndex < iTable.length; iIndex++) {
            iTable[iIndex] = iPairs.charAt(iIndex);
        }
        return iTable;
    }

    /**
     * @param aFont the font
     * @return the chars the font has a glyph for
     */
    private static char[] getUnicodes(final MultiByteFont aFont) {
        StringBuffer iUnicodes = new StringBuffer();
        // Tests every char from 0 up to 0xFFFE in ascending order. Using < rather than <= matters:
        // a char can never exceed MAX_VALUE, so <= would wrap around and never end.
        for (char iChar = 0; iChar < Character.MAX_VALUE; iChar++) {
            if (aFont.hasChar(iChar)) {
                iUnicodes.append(iChar);
            }
        }
        return iUnicodes.toString().toCharArray();
    }

    /**
     * Generates FO File
     * @param aFO the file to generate
     * @param aFontName the name of the font to display in header
     * @param aEncTable the encoding table
     * @param aTriplet Font triplet
     * @throws Exception if unable to generate
     */
    private static void generateFOForBaseFont(final File aFO,
            final String aFontName,
            final int[] aEncTable, final FontTriplet aTriplet) throws Exception {
        // Creates or truncates the FO file, which is written line by line as literal XSL-FO.
        PrintStream iPrinter = new PrintStream(aFO);
        iPrinter.println("<?xml version='1.0' encoding='iso-8859-1'?>");
        iPrinter
                .println("    <fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format' xmlns:fpc='http://vendor.example/fpc'>");
        iPrinter.println("      <fo:layout-master-set>");
        iPrinter
                .println("        <fo:simple-page-master master-name='SPM' margin='0.5cm' page-width='21cm' page-height='29.7cm' >");
        // Five columns per page, with a 1cm top margin that leaves room for the header region
        // declared next.
        iPrinter.println("          <fo:region-body margin-top='1cm' column-count='5'/>");
        iPrinter.println("          <fo:region-before region-name='RB-SPM' extent='1cm'/>");
        iPrinter.println("        </fo:simple-page-master>");
        iPrinter.println("      </fo:layout-master-set>");
        iPrinter.println("      <fo:page-sequence master-reference='SPM' >");
        iPrinter.println("        <fo:static-content flow-name='RB-SPM'>");
        // The page header shows the font name resolved from the metrics, then the requested
        // family, style and weight.
        iPrinter.println("          <fo:block text-align='center'>" + aFontName + " : " 
                + aTriplet.getName() + " / "
                + aTriplet.getStyle() + " / " + aTriplet.getWeight() 
                + "</fo:block>");
        iPrinter.println("        </fo:static-content>");
        iPrinter.println("        <fo:flow flow-name='xsl-region-body'>");
        iPrinter.println("          <fo:block >");
        // Steps two at a time and reads only the odd entry, the Unicode value. The code in the
        // even entry is not used, and this path applies no MIN_UNICODE/MAX_UNICODE filter.
        for (int iEncIndex = 0; iEncIndex < aEncTable.length; iEncIndex += 2) {
            // Pads the hex to at least four digits; 0x41 becomes "41", then "0041". The result
            // serves both as the label x0041 and as the character reference &#x0041;.
            String iUnicodeHex = Integer.toHexString(aEncTable[iEncIndex + 1]);
            while (iUnicodeHex.length() < 4) {
                iUnicodeHex = '0' + iUnicodeHex;
            }
            iPrinter.println("            <fo:block>");
            // Monospace label followed by two non-breaking spaces, to keep it apart from the
            // glyph.
            iPrinter
                    .println("              <fo:inline font-family='monospace'>x" + iUnicodeHex
                            + "&#160;&#160;</fo:inline>");
            // Gives the glyph the triplet's family, style and weight, so the renderer picks
            // exactly the base font under test; the border shows the glyph's extent.
            iPrinter
            	.println("              <fo:inline border='solid 0.1pt grey' font-family='" + aTriplet.getName() + "' "
                         + " font-style='" + aTriplet.getStyle() + "' "
                         + " font-weight='" + aTriplet.getWeight() + "'"
                         + ">&#x" + iUnicodeHex + ";</fo:inline>");
            iPrinter.println("            </fo:block>");
        }
        iPrinter.println("          </fo:block>");
        iPrinter.println("      </fo:flow>");
        iPrinter.println("    </fo:page-sequence>");
        iPrinter.println("  </fo:root>");
        // Closing flushes the PrintStream; without it the end of the FO could be lost.
        iPrinter.close();
    }

    /**
     * @param aTTFFile the TTF file
     * @param aPdfDir directory tu write PDF in
     * @throws Exception if unable to generate
     */
    public static void displayTTFFont(final File aTTFFile, final File aPdfDir) throws Exception {
        // All four outputs use the font file name as their base; for example SIMSUN.TTF gives
        // SIMSUN.TTF.xml, .xconf, .fo and .pdf in the output directory.
        File iXmlFile = new File(aPdfDir, aTTFFile.getName() + ".xml");
        File iXconfFile = new File(aPdfDir, aTTFFile.getName() + ".xconf");
        File iFoFile = new File(aPdfDir, aTTFFile.getName() + ".fo");
        File iPdfFile = new File(aPdfDir, aTTFFile.getName() + ".pdf");
        // FOP's TTFReader tool writes the metrics XML that both FontReader and the xconf use.
        TTFReader.main(new String[] { aTTFFile.getAbsolutePath(), iXmlFile.getAbsolutePath() });
        log.info("---> XML generated");
        
        FontReader iReader = new FontReader(new InputSource(iXmlFile.getAbsolutePath()));
        // Assumes the metrics XML describes a multi-byte font; any other font class makes this
        // cast throw.
        MultiByteFont iMultiByteFont = (MultiByteFont) iReader.getFont();
        // Collects every char the font has a glyph for, using the full scan in getUnicodes.
        char[] iUnicodes = getUnicodes(iMultiByteFont);
        String iFamily = aTTFFile.getName();
        // Builds the family name from the file name, for example simsun.ttf becomes SIMSUN_TTF.
        // The same string goes into the xconf triplet and the FO font-family, so the two must
        // match.
        iFamily = iFamily.replace(".", "_").toUpperCase();
        generateXconf(iXconfFile, iFamily, iXmlFile, aTTFFile);
        log.info("---> XCONF generated");
        // The FO header uses the font's own name, while glyphs are selected by the derived family.
        generateFOForTTF(iFoFile, iUnicodes, iFamily, iMultiByteFont.getFontName());
        log.info("---> FO generated");
        // The engine is configured from the generated xconf; that is how it finds the derived
        // family and the TTF to embed.
        FPCConfiguration iConfig = new FPCConfiguration(iXconfFile);
        FPCEngine iEngine = FPCEngine.newInstance(iConfig);
        render(iEngine, iFoFile, iPdfFile);
        log.info("---> PDF generated");
    }

    /**
     * Generate FO file for TTF font   
     * @param aFO FO file
     * @param aUnicodes unicode list
     * @param aFamily font family
     * @param aFontName font name
     * @throws Exception  if unable to generate FO
     */
    private static void generateFOForTTF(final File aFO, final char[] aUnicodes,
            final String aFamily, final String aFontName) throws Exception {
        PrintStream iPrinter = new PrintStream(aFO);
        iPrinter.println("<?xml version='1.0' encoding='iso-8859-1'?>");
        iPrinter
                .println("    <fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format' xmlns:fpc='http://vendor.example/fpc'>");
        iPrinter.println("      <fo:layout-master-set>");
        iPrinter
                .println("        <fo:simple-page-master master-name='SPM' margin='0.5cm' page-width='21cm' page-height='29.7cm' >");
        iPrinter.println("          <fo:region-body margin-top='1cm' column-count='5'/>");
        iPrinter.println("          <fo:region-before region-name='RB-SPM' extent='1cm'/>");
        iPrinter.println("        </fo:simple-page-master>");
        iPrinter.println("      </fo:layout-master-set>");
        iPrinter.println("      <fo:page-sequence master-reference='SPM' >");
        iPrinter.println("        <fo:static-content flow-name='RB-SPM'>");
        iPrinter.println("          <fo:block text-align='center'>" + aFontName
                + "</fo:block>");
        iPrinter.println("        </fo:static-content>");
        iPrinter.println("        <fo:flow flow-name='xsl-region-body'>");
        iPrinter.println("          <fo:block >");
        // Page sequences restart only in this writer; the base-font and encoding writers always
        // produce a single sequence.
        boolean iNewPS = false;
        for (int iUnicodeIndex = 0; iUnicodeIndex < aUnicodes.length; iUnicodeIndex++) {
            // Breaks are counted by position in aUnicodes, not by blocks written, so filtered
            // chars still count toward a page. With CHAR_PER_PAGE 240, new sequences start at
            // indexes 240, 480 and so on. Index 0 is excluded so the first sequence is not empty.
            // The default Integer.MAX_VALUE is never reached, which gives one sequence.
            iNewPS = iUnicodeIndex != 0 && iUnicodeIndex % CHAR_PER_PAGE == 0;
            if (iNewPS) {
                // Closes the open block, flow and sequence, then reopens the same structure with
                // the header, so the FO stays well nested.
                iPrinter.println("          </fo:block>");
                iPrinter.println("      </fo:flow>");
                iPrinter.println("    </fo:page-sequence>");
                iPrinter.println("      <fo:page-sequence master-reference='SPM' >");
                iPrinter.println("        <fo:static-content flow-name='RB-SPM'>");
                iPrinter.println("          <fo:block text-align='center'>" + aFontName
                        + "</fo:block>");
                iPrinter.println("        </fo:static-content>");
                iPrinter.println("        <fo:flow flow-name='xsl-region-body'>");
                iPrinter.println("          <fo:block >");
            }
            // Keeps only chars from U+0021 to U+FFFE; glyphs outside that range are listed by
            // getUnicodes but not shown.
            if ((aUnicodes[iUnicodeIndex] >= MIN_UNICODE)
                    && (aUnicodes[iUnicodeIndex] <= MAX_UNICODE)) {
                String iUnicodeHex = Integer.toHexString(aUnicodes[iUnicodeIndex]);
                while (iUnicodeHex.length() < 4) {
                    iUnicodeHex = '0' + iUnicodeHex;
                }
                iPrinter.println("            <fo:block>");
                iPrinter.println("              <fo:inline font-family='monospace'>x"
                        + iUnicodeHex + "&#160;&#160;</fo:inline>");
                // Only the family is set; the xconf registers just style normal and weight normal
                // for it.
                iPrinter.println("              <fo:inline border='solid 0.1pt grey' font-family='"
                        + aFamily + "'>&#x" + iUnicodeHex + ";</fo:inline>");
                iPrinter.println("            </fo:block>");
            }
        }
        iPrinter.println("          </fo:block>");
        iPrinter.println("      </fo:flow>");
        iPrinter.println("    </fo:page-sequence>");
        iPrinter.println("  </fo:root>");
        iPrinter.close();
    }

    /**
     * Generate XCONF file for font
     * @param aXconfFile XCONF file to generate
     * @param aFontFamily font family 
     * @param aXmlFile the xml file describing the font
     * @param aEmbedFile the font file
     * @throws Exception if unable to generate XCONF
     */
    private static void generateXconf(final File aXconfFile, final String aFontFamily,
            final File aXmlFile, final File aEmbedFile) throws Exception {
        String iXmlUri = "file:///" + aXmlFile.getAbsolutePath().replace('\\', '/');
        String iEmbedUri = "file:///" + aEmbedFile.getAbsolutePath().replace('\\', '/');
        PrintStream iPrinter = new PrintStream(aXconfFile);
        iPrinter.println("<?xml version='1.0'?>");
        iPrinter.println("<fop version='1.0'>");
        iPrinter.println("  <renderers>");
        iPrinter.println("    <renderer mime='application/pdf'>");
        iPrinter.println("      <fonts>");
        // Links the metrics XML to the font file that is embedded in the PDF, with kerning
        // enabled.
        iPrinter.println("        <font metrics-url='" + iXmlUri + "' kerning='yes' embed-url='"
                + iEmbedUri + "'>");
        // Registers a single normal/normal triplet under the family the FO writers use.
        iPrinter.println("          <font-triplet name='" + aFontFamily
                + "' style='normal' weight='normal'/>");
        iPrinter.println("        </font>");
        iPrinter.println("      </fonts>");
        iPrinter.println("    </renderer>");
        iPrinter.println("  </renderers>");
        iPrinter.println("</fop>");
        iPrinter.close();
    }

    /**
     * Generate FO file (and all requires for PFB fonts) for given encoding
     * <ul>
     * <li>a xml "gene" for From PFM to XML following PFM</li>
     * <li>a xml for from PFM to XML following PFM and license</li>
     * <li>a xconf file for From XML to FO</li>
     * </ul>
     * 
     * @param aPfmFile the PFM File
     * @param aPfbFile the PFB File
     * @param aEncoding the encoding
     * @param aPdfDir directory tu write PDF in
     * @throws Exception if unable to generate
     */
    public static void displayPFBFontWithEncoding(final File aPfmFile, final File aPfbFile,
            final String aEncoding, final File aPdfDir) throws Exception {
        // Outputs are named from the PFB file plus the encoding, so the same font can be rendered
        // in several encodings into one directory without clashes.
        File iXmlGeneFile = new File(aPdfDir, aPfbFile.getName() + "_" + aEncoding + ".gene.xml");
        File iXmlFile = new File(aPdfDir, aPfbFile.getName() + "_" + aEncoding + ".xml");
        File iXconfFile = new File(aPdfDir, aPfbFile.getName() + "_" + aEncoding + ".xconf");
        File iFoFile = new File(aPdfDir, aPfbFile.getName() + "_" + aEncoding + ".fo");
        File iPdfFile = new File(aPdfDir, aPfbFile.getName() + "_" + aEncoding + ".pdf");
        // PFMReader writes the first metrics XML; its encoding element is replaced in the next
        // step.
        PFMReader.main(new String[] { aPfmFile.getAbsolutePath(), iXmlGeneFile.getAbsolutePath() });
        changeEncoding(iXmlGeneFile, iXmlFile, aEncoding);
        FontReader iFontReader = new FontReader(new InputSource(iXmlFile.getAbsolutePath()));
        // Here the family is the font's own name from the rewritten XML, not a name built from the
        // file as on the TrueType path.
        String iFamily = ((CustomFont) iFontReader.getFont()).getFontName();
        log.info("---> XML generated");
        // The xconf joins the rewritten metrics to the PFB file that is embedded.
        generateXconf(iXconfFile, iFamily, iXmlFile, aPfbFile);
        log.info("---> XCONF generated");
        // The same name is used as family and header name, and it matches the triplet registered
        // in the xconf.
        generateFOWithEncoding(aEncoding, iFoFile, iFamily, iFamily);
        log.info("---> FO generated");
        FPCConfiguration iConfig = new FPCConfiguration(iXconfFile);
        FPCEngine iEngine = FPCEngine.newInstance(iConfig);
        render(iEngine, iFoFile, iPdfFile);
        log.info("---> PDF generated");
    }

    /**
     * Change encoding in XML font descriptor
     * 
     * @param aXml the input XML font descriptor 
     * @param aChangedXml the output XML font descriptor wtih changed encoding
     * @param aEncoding the new encoding 
     * @throws Exception if unable to transform XML
     */
    private static void changeEncoding(final File aXml, final File aChangedXml,
            final String aEncoding) throws Exception {
        String iLine;
        BufferedWriter iWriter = new BufferedWriter(new FileWriter(aChangedXml));
        BufferedReader iReader = new BufferedReader(new FileReader(aXml));
        // Copies line by line until the reader has nothing buffered and ready; each line is
        // written back with a "\n" ending.
        while (iReader.ready()) {
            iLine = iReader.readLine();
            // The greedy pattern works within a single line only, from the first opening tag to
            // the last closing tag. An encoding element split across lines is copied unchanged.
            iLine = iLine.replaceAll("<encoding>.*</encoding>", "<encoding>" + aEncoding
                    + "</encoding>");
            iWriter.write(iLine + "\n");
        }
        iReader.close();
        iWriter.close();
    }

    /**
     * Generate FO ffile for PFB font
     * @param aEncoding font encoding
     * @param aFO FO file to generate
     * @param aFontFamily font family
     * @param aFontName font name
     * @throws Exception if unable to generate FO
     */
    private static void generateFOWithEncoding(final String aEncoding,
            final File aFO, final String aFontFamily, final String aFontName) throws Exception {
        // Reads the same mapping as getEncodingTable but uses only its Unicode values. Unmapped
        // entries, which FOP marks as U+FFFF, fall above MAX_UNICODE and are skipped by the range
        // check.
        char[] iUnicodeCharTable = CodePointMapping.getMapping(aEncoding).getUnicodeCharMap();
        PrintStream iPrinter = new PrintStream(aFO);
        iPrinter.println("<?xml version='1.0' encoding='iso-8859-1'?>");
        iPrinter
                .println("    <fo:root xmlns:fo='http://www.w3.org/1999/XSL/Format' xmlns:fpc='http://vendor.example/fpc'>");
        iPrinter.println("      <fo:layout-master-set>");
        iPrinter
                .println("        <fo:simple-page-master master-name='SPM' margin='0.5cm' page-width='21cm' page-height='29.7cm' >");
        iPrinter.println("          <fo:region-body margin-top='1cm' column-count='5'/>");
        iPrinter.println("          <fo:region-before region-name='RB-SPM' extent='1cm'/>");
        iPrinter.println("        </fo:simple-page-master>");
        iPrinter.println("      </fo:layout-master-set>");
        iPrinter.println("      <fo:page-sequence master-reference='SPM' >");
        iPrinter.println("        <fo:static-content flow-name='RB-SPM'>");
        // The header names both the font and the encoding, since one font can be rendered in
        // several encodings.
        String iWithEncoding = "with " + aEncoding;
        iPrinter.println("          <fo:block text-align='center'>" + aFontName + " "
                + iWithEncoding + "</fo:block>");
        iPrinter.println("        </fo:static-content>");
        iPrinter.println("        <fo:flow flow-name='xsl-region-body'>");
        iPrinter.println("          <fo:block >");
        char iUnicode;
        // Entries come out in code order, so the PDF follows the encoding's layout rather than
        // Unicode order.
        for (int iCharIndex = 0; iCharIndex < iUnicodeCharTable.length; iCharIndex++) {
            iUnicode = iUnicodeCharTable[iCharIndex];
            if ((iUnicode >= MIN_UNICODE) && (iUnicode <= MAX_UNICODE)) {
                String iUnicodeHex = Integer.toHexString(iUnicode);
                while (iUnicodeHex.length() < 4) {
                    iUnicodeHex = '0' + iUnicodeHex;
                }
                iPrinter.println("            <fo:block>");
                iPrinter.println("              <fo:inline font-family='monospace'>x"
                        + iUnicodeHex + "&#160;&#160;</fo:inline>");
                iPrinter.println("              <fo:inline border='solid 0.1pt grey' font-family='"
                        + aFontFamily + "'>&#x" + iUnicodeHex + ";</fo:inline>");
                iPrinter.println("            </fo:block>");
            }
        }
        iPrinter.println("          </fo:block>");
        iPrinter.println("      </fo:flow>");
        iPrinter.println("    </fo:page-sequence>");
        iPrinter.println("  </fo:root>");
        iPrinter.close();
    }

    /**
     * Constructor
     */
    private FontTester() {
    }

    /**
     * Test method
     * 
     * @param aArgs <code>java ...FontTester</code>
     */
    public static void main(final String[] aArgs) {
        try {
            // A relative path, so the output lands under the working directory; mkdirs creates any
            // missing parents.
            File iDir = new File("./test/DEV/fonts");
            iDir.mkdirs();
            // Set before rendering, because generateFOForTTF reads it to split a large font into
            // page sequences of 240 entries.
            CHAR_PER_PAGE = 240;
            displayTTFFont(new File("C:\\WINNT\\Fonts\\SIMSUN.TTF"), iDir);
            log.info("--------------> END");
        } catch (Exception iExc) {
            iExc.printStackTrace();
        }
    }

}
