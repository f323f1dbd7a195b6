/*
 * Checks revision handling. XmlRevPreProcessor turns revision start and end marker elements into
 * flagged XMLP output, and FPCPDOMSource marks DOM nodes with user data. RevReceiver writes
 * change-bar elements into FO output, and XmlRevType and RevState follow their own rules. XCONF
 * declares two revision types keyed revst and cocst, and XML opens a cocst range inside a revst
 * range that closes first, then ends with an unmatched REVEND. describe flattens a tree into names
 * and quoted texts with per-node flags, so a whole result compares as one list.
 */
package com.briviza.fpc.xsltransform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.briviza.fpc.FPCConfiguration;
import com.briviza.fpc.TestFiles;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.PreparedStylesheet;
import net.sf.saxon.dom.DocumentWrapper;

import org.junit.Test;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Revision preprocessing: XmlRevPreProcessor, the PDOM file, RevState and XmlRevType.
 */
public class RevisionTest {

    /**
     * Two rev-type entries: REVST/REVEND with key revst and one change-bar attribute, and
     * COCST/COCEND with key cocst and none.
     */
    private static final String XCONF = "<fop version='1.0'><revisions>"
            + "<rev-type rev-start='REVST' rev-end='REVEND' rev-key='revst'>"
            + "<change-bar-attribute name='change-bar-style' value='solid'/></rev-type>"
            + "<rev-type rev-start='COCST' rev-end='COCEND' rev-key='cocst'/></revisions></fop>";

    /** Text and elements inside REVST..REVEND, COCST..COCEND nested in it, and an unbalanced REVEND. */
    private static final String XML = "<doc><para>before <REVST/>inside <b>bold <COCST/>both</b> rev<REVEND/>"
            + " after<COCEND/> end</para><para>plain<REVEND/></para></doc>";

    /**
     * Loads the revision types through FPCConfiguration from an xconf written into aDir.
     */
    private static XmlRevType[] revTypes(final File aDir) throws Exception {
        return new FPCConfiguration(TestFiles.write(aDir, "rev.xconf", XCONF)).getRevisionTypes();
    }

    /** Lists the nodes of a tree as "name" or "'text'", with "+key" for each flag found; blank texts
     *  (the indent of the serializer) are left out. */
    private static void describe(final Node aNode, final Flags aFlags, final List<String> aOut) {
        // Walks depth-first in preorder, listing each node before its children.
        for (Node iChild = aNode.getFirstChild(); iChild != null; iChild = iChild.getNextSibling()) {
            String iName = iChild.getNodeType() == Node.TEXT_NODE ? "'" + iChild.getNodeValue() + "'" : iChild.getNodeName();
            // Whitespace-only texts are left out of the list.
            if (iChild.getNodeType() != Node.TEXT_NODE || !iChild.getNodeValue().trim().isEmpty()) {
                aOut.add(iName + aFlags.of(iChild));
            }
            describe(iChild, aFlags, aOut);
        }
    }

    /**
     * Supplies the flag suffix for one node, so one test can read flags from attributes and
     * another from user data.
     */
    private interface Flags {
        String of(Node aNode);
    }

    @Test
    public void preProcessorFlagsTheContentOfRevisions() throws Exception {
        File iDir = TestFiles.dir("rev-xmlp");
        File iXmlp = new File(iDir, "r.xmlp");
        // The second REVEND has no open REVST; the pre-processor logs it as already closed and
        // goes on.
        try (TestFiles.LoggedMessages iWarnings = new TestFiles.LoggedMessages(XmlRevPreProcessor.class)) {
            XmlRevPreProcessor iPreProcessor = new XmlRevPreProcessor(revTypes(iDir));
            iPreProcessor.setXMLPOutputStream(iXmlp);
            iPreProcessor.parse(new InputSource(TestFiles.write(iDir, "r.xml", XML).toURI().toString()));
            assertEquals("element has already been closed : REVEND", iWarnings.get().get(0));
        }
        Document iDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(iXmlp);
        assertEquals("http://briviza.com/fpc", iDoc.getDocumentElement().getAttribute("xmlns:fpc"));
        List<String> iNodes = new ArrayList<String>();
        // Only elements with an fpc:revst attribute get +revst. In the expected list, each text
        // inside a range is preceded by an fpc marker element for every type open there, b carries
        // the attribute, and nothing marks the unmatched REVEND after 'plain'.
        describe(iDoc, aNode -> aNode instanceof Element && ((Element) aNode).hasAttribute("fpc:revst")
                ? "+revst" : "", iNodes);
        assertEquals(Arrays.asList("doc", "para", "'before '", "fpc:revst", "'inside '", "b+revst", "fpc:revst",
                "'bold '", "fpc:revst", "fpc:cocst", "'both'", "fpc:revst", "fpc:cocst", "' rev'", "fpc:cocst",
                "' after'", "' end'", "para", "'plain'"), iNodes);
    }

    @Test
    public void runWithRevisionsWritesTheXmlpFileBeforeItFails() throws Exception {
        File iDir = TestFiles.dir("rev-main");
        File iXmlp = new File(iDir, "r.xmlp");
        try {
            // -tmpxmlp keeps the pre-processed file; the run is expected to throw later, and the
            // test only asks that r.xmlp was written by then.
            TestFiles.main("-xml", TestFiles.write(iDir, "r.xml", XML).getPath(), "-xsl", "examples/hello.xsl",
                    "-pdf", new File(iDir, "r.pdf").getPath(), "-xconf", TestFiles.write(iDir, "rev.xconf", XCONF)
                    .getPath(), "-tmpxmlp", iXmlp.getPath());
            fail("the transform needs the patched Saxon");
        } catch (Exception iExc) {
            assertTrue(iXmlp.length() > 0);
        }
    }

    @Test
    public void pdomSourceFlagsTheNodesInsideRevisions() throws Exception {
        File iDir = TestFiles.dir("rev-pdom");
        FPCConfiguration iConf = new FPCConfiguration(TestFiles.write(iDir, "rev.xconf", XCONF));
        File iPdom = new File(iDir, "r.pdom");
        // createPDOMSource parses XML against the configured revision types and writes the file
        // iPdom.
        FPCPDOMSource iSource = (FPCPDOMSource) FPCPDOMSource.createPDOMSource(
                new StreamSource(TestFiles.write(iDir, "r.xml", XML)), iPdom, iConf);
        List<String> iNodes = new ArrayList<String>();
        // A node gets +revst or +cocst when its user data under that key is TRUE: 'both' and '
        // rev' lie in both ranges, ' after' only in the cocst range still open after REVEND, and
        // b, opened inside the revst range, is flagged while para is not.
        describe(iSource.getNode(), aNode -> (Boolean.TRUE.equals(aNode.getUserData("revst")) ? "+revst" : "")
                + (Boolean.TRUE.equals(aNode.getUserData("cocst")) ? "+cocst" : ""), iNodes);
        // The PDOM is closed before the check that its file exists.
        iSource.getPDOM().close();
        assertEquals(Arrays.asList("doc", "para", "'before '", "'inside '+revst", "b+revst", "'bold '+revst",
                "'both'+revst+cocst", "' rev'+revst+cocst", "' after'+cocst", "' end'", "para", "'plain'"), iNodes);
        assertTrue(iPdom.isFile());
    }

    private static final String FO = "http://www.w3.org/1999/XSL/Format";

    @Test
    public void receiverClosesAChangeBarWithTheClassItOpenedIt() throws Exception {
        File iDir = TestFiles.dir("rev-receiver");
        // One type with key "key" whose change-bar-class attribute is "cls".
        XmlRevType iType = new XmlRevType("S", "E", "key");
        iType.addChangeBarAttribute("change-bar-class", "cls");
        RevReceiver iReceiver = new RevReceiver(new XmlRevType[] {iType});
        // A stylesheet without xsl:output: its FO is written in UTF-8, not indented.
        PreparedStylesheet iXsl = (PreparedStylesheet) iReceiver.newRevTemplates(new StreamSource(TestFiles.write(iDir,
                "a.xsl", "<xsl:stylesheet version='2.0' xmlns:xsl='http://www.w3.org/1999/XSL/Transform'/>")));
        ByteArrayOutputStream iOut = new ByteArrayOutputStream();
        iReceiver.setPipelineConfiguration(iXsl.getConfiguration().makePipelineConfiguration());
        iReceiver.setStreamResult(new StreamResult(iOut));

        // Two DOM elements whose "key" user data is TRUE and FALSE stand for a revised and a plain
        // source node.
        Document iDoc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element iRevised = iDoc.createElement("revised");
        iRevised.setUserData("key", Boolean.TRUE, null);
        Element iPlain = iDoc.createElement("plain");
        iPlain.setUserData("key", Boolean.FALSE, null);
        DocumentWrapper iWrapper = new DocumentWrapper(iDoc, "", iXsl.getConfiguration());
        int iBlock = iXsl.getConfiguration().getNamePool().allocate("fo", FO, "block");
        iReceiver.open();
        // Pushing the revised node before the block opens a change bar; pushing the plain node
        // inside the block closes it, and the end element carries the same change-bar-class "cls"
        // as the begin.
        iReceiver.pushRev(null, iWrapper.wrap(iRevised), 0);
        iReceiver.startElement(iBlock, -1, 0, 0);
        iReceiver.startContent();
        iReceiver.pushRev(null, iWrapper.wrap(iPlain), 0);
        iReceiver.characters("\u00e9", 0, 0);
        iReceiver.endElement();
        iReceiver.endDocument();
        iReceiver.close();
        // The output is UTF-8 and not indented, and é stays a raw character, not a reference.
        assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?><fo:change-bar-begin xmlns:fo=\"" + FO
                + "\" change-bar-class=\"cls\"/><fo:block xmlns:fo=\"" + FO + "\"><fo:change-bar-end"
                + " change-bar-class=\"cls\"/>\u00e9</fo:block>", iOut.toString("UTF-8"));
    }

    @Test
    public void revisionTypesAndStates() {
        XmlRevType iType = new XmlRevType("S", "E", "key");
        // Without a change-bar-class attribute the class falls back to the key; once set, that
        // value is used and kept out of getChangeBarAttributes, which is then empty.
        assertEquals("key", iType.getChangeBarClass());
        iType.addChangeBarAttribute("change-bar-class", "cls");
        assertEquals("cls", iType.getChangeBarClass());
        assertFalse(iType.getChangeBarAttributes().hasNext());

        // Built-in types: REV_TYPE starts at REVST with class revst, and COC_TYPE has seven
        // change-bar attributes, the first "hidden" and the last an image resource path.
        assertEquals("REVST", XmlRevType.REV_TYPE.getStartElement());
        assertEquals("revst", XmlRevType.REV_TYPE.getChangeBarClass());
        Iterator<XmlRevType.CBAttr> iAttrs = XmlRevType.COC_TYPE.getChangeBarAttributes();
        assertEquals("hidden", iAttrs.next().value);
        int iCount = 1;
        String iLast = null;
        while (iAttrs.hasNext()) {
            iLast = iAttrs.next().value;
            iCount++;
        }
        assertEquals(7, iCount);
        assertEquals("com/briviza/fpc/xsltransform/greenstar.png", iLast);

        // RevState holds one flag per type it was built with, false until updateRevState; toString
        // lists key:flag in the order of the array.
        RevState iState = new RevState(new XmlRevType[] {XmlRevType.REV_TYPE, XmlRevType.COC_TYPE});
        assertFalse(iState.isRevised(XmlRevType.COC_TYPE));
        iState.updateRevState(XmlRevType.REV_TYPE, true);
        assertEquals("[revst:true cocst:false]", iState.toString());
        // A type the state was not built with makes isRevised throw NullPointerException, and the
        // known flags stay as they were.
        try {
            iState.isRevised(iType);
            fail("NullPointerException expected");
        } catch (NullPointerException iExc) {
            assertTrue(iState.isRevised(XmlRevType.REV_TYPE));
        }
    }
}
