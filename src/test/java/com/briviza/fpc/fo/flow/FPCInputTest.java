/*
 * Checks how fpc:input is drawn: each input becomes an SVG picture in the page's content stream,
 * and the text follows it. The tests render an FO, or an XML run through a stylesheet, then read
 * page 0's content stream. pictures names each picture by path fragments it is expected to
 * contain, and textStarts collects the x of each text line.
 */
package com.briviza.fpc.fo.flow;

import static org.junit.Assert.assertEquals;

import com.briviza.fpc.FPCRenderOptions;
import com.briviza.fpc.TestFiles;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


import org.junit.Test;

/**
 * fpc:input checkboxes and radio buttons drawn as pictures.
 */
public class FPCInputTest {

    /**
     * Covers a checked and an unchecked checkbox, a type and a checked value in mixed case, a
     * radio without checked, and a type with no picture.
     */
    private static final String FIVE_INPUTS = "<fo:block><fpc:input fpc:type='checkbox' fpc:checked='true'/>a</fo:block>"
            + "<fo:block><fpc:input fpc:type='checkbox' fpc:checked='false'/>b</fo:block>"
            + "<fo:block><fpc:input fpc:type='Radio' fpc:checked='TRUE'/>c</fo:block>"
            + "<fo:block><fpc:input fpc:type='radio'/>d</fo:block>"
            + "<fo:block><fpc:input fpc:type='text'/>e</fo:block>";

    /**
     * Expected names, one for each input of FIVE_INPUTS, in document order.
     */
    private static final List<String> FIVE_PICTURES = Arrays.asList("checkbox_checked", "checkbox_unchecked",
            "radio_checked", "radio_unchecked", "blank");

    private static String render(final String aFlow, final String aName) throws Exception {
        // The first page's content stream, decoded as ISO-8859-1 so each byte maps to one
        // character.
        return TestFiles.content(TestFiles.render(TestFiles.dir(aName), TestFiles.fo(aFlow), null,
                new FPCRenderOptions()), 0);
    }

    /** Names the pictures drawn on a page by the paths of their SVG. */
    private static List<String> pictures(final String aPage) {
        List<String> iPictures = new ArrayList<String>();
        // The text before the first start marker has no end marker and is skipped; each later
        // piece is cut at its end marker.
        for (String iSvg : aPage.split("% SVG start")) {
            if (iSvg.contains("% SVG end")) {
                iSvg = iSvg.substring(0, iSvg.indexOf("% SVG end"));
                // Pieces with neither fragment count as blank, whatever their state.
                String iShape = iSvg.contains("1 1 m") ? "checkbox" : iSvg.contains("11 6 m") ? "radio" : "blank";
                boolean iChecked = iSvg.contains("3 6 m") || iSvg.contains("8.5 6 m");
                // Only checkbox and radio pictures carry a state suffix.
                iPictures.add(iShape.equals("blank") ? iShape : iShape + (iChecked ? "_checked" : "_unchecked"));
            }
        }
        return iPictures;
    }

    /** @return the x of each text line drawn on a page, in points */
    private static List<String> textStarts(final String aPage) {
        List<String> iStarts = new ArrayList<String>();
        // Captures the x operand of each text matrix that starts a text array.
        Matcher iMatcher = Pattern.compile("1 0 0 -1 (\\S+) \\S+ Tm \\[").matcher(aPage);
        while (iMatcher.find()) {
            iStarts.add(iMatcher.group(1));
        }
        return iStarts;
    }

    @Test
    public void picturesFollowTypeAndState() throws Exception {
        assertEquals(FIVE_PICTURES, pictures(render(FIVE_INPUTS, "input-fo")));
    }

    @Test
    public void stylesheetWrittenInputsGiveTheSamePictures() throws Exception {
        File iDir = TestFiles.dir("input-xsl");
        // The stylesheet turns each element into an input: box becomes checkbox, the other names
        // stay as types, and the checked attribute is copied, giving the same five cases as
        // FIVE_INPUTS.
        File iXml = TestFiles.write(iDir, "in.xml", "<form><box checked='true'/><box checked='false'/>"
                + "<radio checked='true'/><radio checked='false'/><text/></form>");
        String iXsl = "<xsl:stylesheet version='2.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'"
                + " xmlns:fo='http://www.w3.org/1999/XSL/Format' xmlns:fpc='http://briviza.com/fpc'>"
                + "<xsl:template match='/form'>" + TestFiles.fo("<xsl:apply-templates/>") + "</xsl:template>"
                + "<xsl:template match='*'><fo:block><fpc:input fpc:type='{if (name() = \"box\") then \"checkbox\""
                + " else name()}' fpc:checked='{@checked}'/>x</fo:block></xsl:template></xsl:stylesheet>";
        File iPdf = new File(iDir, "out.pdf");
        TestFiles.main("-xml", iXml.getPath(), "-xsl", TestFiles.write(iDir, "in.xsl", iXsl).getPath(),
                "-pdf", iPdf.getPath());
        assertEquals(FIVE_PICTURES, pictures(TestFiles.content(iPdf, 0)));
    }

    @Test
    public void autoSizeIs12ptAndAGivenSizeKeepsTheRatio() throws Exception {
        // The first checkbox has no size, the second has only a width and the radio has only a
        // height.
        String iPage = render("<fo:block><fpc:input fpc:type='checkbox'/>a</fo:block>"
                + "<fo:block><fpc:input fpc:type='checkbox' content-width='24pt'/>b</fo:block>"
                + "<fo:block><fpc:input fpc:type='radio' content-height='18pt'/>c</fo:block>", "input-size");
        // Text starting at 12, 24 and 18 points shows a 12pt default, and a radio 18pt high drawn
        // 18pt wide.
        assertEquals(Arrays.asList("12", "24", "18"), textStarts(iPage));
    }

    @Test
    public void unknownOrMissingTypeIsBlank() throws Exception {
        // An unknown type, a missing type and a type with a trailing space all give a blank, even
        // when checked; an unknown fpc attribute does not fail the run.
        assertEquals(Arrays.asList("blank", "blank", "blank"), pictures(render(
                "<fo:block><fpc:input fpc:type='button' fpc:checked='true'/>a</fo:block>"
                + "<fo:block><fpc:input fpc:checked='true'/>b</fo:block>"
                + "<fo:block><fpc:input fpc:type='checkbox ' fpc:unknown='x'/>c</fo:block>", "input-unknown")));
    }
}
