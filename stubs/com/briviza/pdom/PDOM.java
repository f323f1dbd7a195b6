/*
 * Stand-in for the maker's persistent DOM library (PDOM), which is not to be had: a small working
 * replacement of the members FPC calls. The PDOM file is plain XML in which a processing
 * instruction <?pdom-rev key ...?> stands before each node that lies inside a revision (and an
 * empty one between two texts that a dropped revision element kept apart).
 */
package com.briviza.pdom;

import com.briviza.pdom.configuration.Configuration;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.apache.xml.serializer.ToXMLStream;
import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.ProcessingInstruction;
import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLFilterImpl;

/**
 * Creates a PDOM file from XML, and opens it as a DOM whose nodes inside a revision carry the
 * user data (revision key, Boolean.TRUE).
 */
public class PDOM {

    /** Target of the processing instructions that flag the next node. */
    private static final String REV_PI = "pdom-rev";

    /** The files opened by a PDOM and not closed yet. */
    private static final Set<File> RESERVED = new HashSet<File>();

    private final Configuration configuration;

    private File openFile = null;

    /**
     * @param aConfiguration the revision definitions and the logger
     */
    public PDOM(Configuration aConfiguration) {
        this.configuration = aConfiguration;
    }

    /**
     * Writes the PDOM file of an XML source: the revision start and end elements are dropped and
     * the nodes between them are flagged with the revision key.
     * @param aXmlSource the XML source
     * @param aPDOMFile the PDOM file
     * @throws PDOMException if the file cannot be written
     * @throws ReservedDocumentException if the file is open
     * @throws SAXException if the XML cannot be parsed
     */
    public void create(InputSource aXmlSource, File aPDOMFile)
            throws PDOMException, ReservedDocumentException, SAXException {
        checkNotReserved(aPDOMFile);
        try (OutputStream iOut = new FileOutputStream(aPDOMFile)) {
            SAXParserFactory iFactory = SAXParserFactory.newInstance();
            iFactory.setNamespaceAware(true);
            ToXMLStream iOutput = new ToXMLStream();
            iOutput.setEncoding("UTF-8");
            iOutput.setOutputStream(iOut);
            RevisionFilter iFilter = new RevisionFilter(iFactory.newSAXParser().getXMLReader(),
                    configuration.getPersistentStorageConfiguration().getRevisionDefinitions());
            iFilter.setContentHandler(iOutput);
            iFilter.parse(aXmlSource);
        } catch (IOException iExc) {
            throw new PDOMException("Cannot write " + aPDOMFile, iExc);
        } catch (ParserConfigurationException iExc) {
            throw new PDOMException("Cannot parse " + aXmlSource.getSystemId(), iExc);
        }
        configuration.getRuntimeConfiguration().getLogger().debug("PDOM created: " + aPDOMFile);
    }

    /**
     * Opens a PDOM file; it stays reserved until close().
     * @param aPDOMFile the PDOM file
     * @return the document
     * @throws PDOMException if the file cannot be read
     * @throws ReservedDocumentException if the file is open already
     * @throws FileNotFoundException if the file does not exist
     */
    public Document open(File aPDOMFile) throws PDOMException, ReservedDocumentException, FileNotFoundException {
        if (!aPDOMFile.isFile()) {
            throw new FileNotFoundException(aPDOMFile.getAbsolutePath());
        }
        checkNotReserved(aPDOMFile);
        Document iDocument;
        try {
            DocumentBuilderFactory iFactory = DocumentBuilderFactory.newInstance();
            iFactory.setNamespaceAware(true);
            iDocument = iFactory.newDocumentBuilder().parse(aPDOMFile);
        } catch (Exception iExc) {
            throw new PDOMException("Cannot read " + aPDOMFile, iExc);
        }
        flag(iDocument);
        synchronized (RESERVED) {
            RESERVED.add(aPDOMFile.getAbsoluteFile());
        }
        openFile = aPDOMFile.getAbsoluteFile();
        return iDocument;
    }

    /**
     * Releases the opened file.
     */
    public void close() {
        synchronized (RESERVED) {
            RESERVED.remove(openFile);
        }
        openFile = null;
    }

    private static void checkNotReserved(File aFile) throws ReservedDocumentException {
        synchronized (RESERVED) {
            if (RESERVED.contains(aFile.getAbsoluteFile())) {
                throw new ReservedDocumentException(aFile + " is open", null);
            }
        }
    }

    /**
     * Turns each flagging processing instruction into user data on the node that follows it.
     */
    private static void flag(Node aParent) {
        Node iChild = aParent.getFirstChild();
        while (iChild != null) {
            Node iNext = iChild.getNextSibling();
            if (iChild.getNodeType() == Node.PROCESSING_INSTRUCTION_NODE
                    && REV_PI.equals(((ProcessingInstruction) iChild).getTarget())) {
                String iKeys = ((ProcessingInstruction) iChild).getData().trim();
                if (iNext != null && iKeys.length() > 0) {
                    for (String iKey : iKeys.split("\\s+")) {
                        iNext.setUserData(iKey, Boolean.TRUE, null);
                    }
                }
                aParent.removeChild(iChild);
            } else {
                flag(iChild);
            }
            iChild = iNext;
        }
    }

    /**
     * Drops the revision elements and writes a flagging processing instruction before each
     * element and text that lies inside a revision.
     */
    private static final class RevisionFilter extends XMLFilterImpl {

        private final Map<String, String[]> revisions;

        /** Keys of the revisions open at this point. */
        private final Set<String> openKeys = new LinkedHashSet<String>();

        private final StringBuilder text = new StringBuilder();

        /** Whether the last node written is a text. */
        private boolean afterText = false;

        RevisionFilter(XMLReader aParent, Map<String, String[]> aRevisions) {
            super(aParent);
            this.revisions = aRevisions;
        }

        /** @return true if the element is a revision start or end, whose state is then updated */
        private boolean isRevisionElement(String aName) {
            for (Map.Entry<String, String[]> iRev : revisions.entrySet()) {
                if (aName.equals(iRev.getValue()[0])) {
                    openKeys.add(iRev.getKey());
                    return true;
                } else if (aName.equals(iRev.getValue()[1])) {
                    openKeys.remove(iRev.getKey());
                    return true;
                }
            }
            return false;
        }

        private void flagNext() throws SAXException {
            if (!openKeys.isEmpty() || afterText) {
                super.processingInstruction(REV_PI, String.join(" ", openKeys));
            }
            afterText = false;
        }

        private void flushText() throws SAXException {
            if (text.length() > 0) {
                flagNext();
                super.characters(text.toString().toCharArray(), 0, text.length());
                text.setLength(0);
                afterText = true;
            }
        }

        public void startElement(String aUri, String aLocalName, String aQName, Attributes aAttrs)
                throws SAXException {
            flushText();
            if (!isRevisionElement(aQName)) {
                flagNext();
                super.startElement(aUri, aLocalName, aQName, aAttrs);
            }
        }

        public void endElement(String aUri, String aLocalName, String aQName) throws SAXException {
            flushText();
            if (!isRevisionElement(aQName)) {
                afterText = false;
                super.endElement(aUri, aLocalName, aQName);
            }
        }

        public void characters(char[] aChars, int aStart, int aLength) {
            text.append(aChars, aStart, aLength);
        }

        public void ignorableWhitespace(char[] aChars, int aStart, int aLength) {
            text.append(aChars, aStart, aLength);
        }

        public void processingInstruction(String aTarget, String aData) throws SAXException {
            flushText();
            afterText = false;
            super.processingInstruction(aTarget, aData);
        }

        public void endDocument() throws SAXException {
            flushText();
            super.endDocument();
        }
    }
}
