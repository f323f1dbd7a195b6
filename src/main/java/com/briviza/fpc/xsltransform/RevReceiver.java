package com.briviza.fpc.xsltransform;

import com.briviza.query.ext.Configuration;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.Iterator;
import java.util.Stack;

import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;

import net.sf.saxon.PreparedStylesheet;
import net.sf.saxon.TransformerFactoryImpl;
import net.sf.saxon.event.ContentHandlerProxy;
import net.sf.saxon.event.ReceiverOptions;
import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.instruct.TerminationException;
import net.sf.saxon.om.NamePool;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.trans.XPathException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xml.serializer.ToXMLStream;

/**
 * This class is used to produce changebars in the XML result output of the
 * transformation. This class use the Saxon Content Handler Proxy pattern to
 * intercept the different event within the transformation.
 */
public class RevReceiver extends ContentHandlerProxy {

	private static Log log = LogFactory.getLog(RevReceiver.class);
	private static final int UNDEFINED_LOCATION = -1;

	/**
	 * This records which change-bars are currently open in the output, while the stack holds the
	 * revision state each node requires.
	 */
	private RevState currentRevState = null;

	/**
	 * Stack to keep the different revisions of the transformation.
	 */
	private Stack<RevState> revisionStates = new Stack<RevState>();

	private PreparedStylesheet stylesheet = null;
	private RevUtil revUtil = null;

	/**
	 * Output stream opened by this receiver, closed at the end of the document.
	 */
	private OutputStream mustBeClosedOutputStream = null;

	/**
	 * Constructor
	 * 
	 * @param aRevTypes
	 */
	public RevReceiver(XmlRevType[] aRevTypes) {
		currentRevState = new RevState(aRevTypes);
		revUtil = new RevUtil(aRevTypes);
	}

	/**
	 * This method is used within the transformation.
	 * 
	 * @return the current name pool of the transformation
	 */
	private NamePool getNamePool() {
		return getPipelineConfiguration().getConfiguration().getNamePool();
	}

	/**
	 * Sets the output of this receiver.
	 * 
	 * @param aStreamResult
	 */
	public void setStreamResult(StreamResult aStreamResult) throws FileNotFoundException, URISyntaxException {

		// Use the given output stream, otherwise open the file named by the system id.
		OutputStream iOutputStream = null;

		if (aStreamResult.getOutputStream() != null) {
			iOutputStream = aStreamResult.getOutputStream();
		} else {
			iOutputStream = new FileOutputStream(new URI(aStreamResult.getSystemId()).getPath());
			// Only a stream opened here from the system id is closed in endDocument; a stream
			// supplied by the caller is left open.
			mustBeClosedOutputStream = iOutputStream;
		}

		ToXMLStream iFoOutput = new ToXMLStream();
		// This reads the encoding and indent properties of the prepared stylesheet, so
		// newRevTemplates must be called before this method. Undeclared, they default to UTF-8
		// and no indent, as in XSLT.
		iFoOutput.setEncoding(stylesheet.getExecutable().getDefaultOutputProperties().getProperty("encoding", "UTF-8"));
		iFoOutput.setOutputStream(iOutputStream);
		iFoOutput.setIndent("yes".equals(stylesheet.getExecutable().getDefaultOutputProperties().get("indent")));
		super.setUnderlyingContentHandler(iFoOutput);
	}

	/**
	 * Called by Receiver before start receiving events.
	 * 
	 * @param aProperties
	 */
	@Override
	public void startDocument(int aProperties) throws XPathException {
		super.startDocument(aProperties);
	}

	/**
	 * Called by Receiver after all events have been sent.
	 */
	@Override
	public void endDocument() throws XPathException {
		super.endDocument();
		// A non-empty stack at the end of the document means a pushRev had no matching popRev;
		// this is logged but not thrown.
		if (revisionStates.size() > 0) {
			log.error("Missing popRev()!");
		}

		if (mustBeClosedOutputStream != null) {
			try {
				mustBeClosedOutputStream.close();
			} catch (IOException iExc) {
				throw new TerminationException(iExc.getClass().getName() + ": " + iExc.getMessage());
			}
			mustBeClosedOutputStream = null;
		}
	}

	/**
	 * Called by Receiver to notify the start of an element.
	 * 
	 * @param aNameCode
	 * @param aTypeCode
	 * @param aLocationId
	 * @param aProperties
	 */
	@Override
	public void startElement(int aNameCode, int aTypeCode, int aLocationId, int aProperties) throws XPathException {
		if (log.isTraceEnabled()) {
			String iNodeName = getNamePool().getDisplayName(aNameCode);
			log.trace("emitter.startElement: " + iNodeName);
		}
		// Do not update the revision state when an fo:flow element starts.
		String iNodeName = getNamePool().getDisplayName(aNameCode);
		// Revision state is not refreshed when fo:flow starts, so no change-bar is emitted between
		// fo:flow and its parent.
		if (!iNodeName.equals("fo:flow")) {
			updateRevFoState(aLocationId);
		}

		super.startElement(aNameCode, aTypeCode, aLocationId, aProperties);
	}

	/**
	 * Called by Receiver to notify the end of the attribute list. Indicates
	 * that a start tag has been completed.
	 */
	@Override
	public void startContent() throws XPathException {
		if (log.isTraceEnabled()) {
			log.trace("emitter.startContent ");
		}
		super.startContent();
	}

	/**
	 * Called by Receiver to notify character data.
	 * 
	 * @param aChars
	 * @param aLocationId
	 * @param aProperties
	 */
	@Override
	public void characters(CharSequence aChars, int aLocationId, int aProperties) throws XPathException {
		if (log.isTraceEnabled()) {
			String iNodeName = aChars.toString();
			log.trace("emitter.characters: " + iNodeName);
		}
		updateRevFoState(aLocationId);
		super.characters(aChars, aLocationId, aProperties);
	}

	/**
	 * Called by Receiver to notify a comment. Comments are only notified if
	 * they are outside the DTD. Only one call is made, even if the comment
	 * spans multiple lines.
	 * 
	 * @param aChars
	 * @param aLocationId
	 * @param aProperties
	 */
	@Override
	public void comment(CharSequence aChars, int aLocationId, int aProperties) throws XPathException {
		updateRevFoState(aLocationId);
		super.comment(aChars, aLocationId, aProperties);
	}

	/**
	 * Called by Receiver to notify an end tag.
	 */
	@Override
	public void endElement() throws XPathException {
		if (log.isTraceEnabled()) {
			log.trace("emitter.endElement");
		}
		// No location is known when an element ends, so change-bar elements emitted at this point
		// carry UNDEFINED_LOCATION.
		updateRevFoState(UNDEFINED_LOCATION);
		super.endElement();
	}

	/**
	 * Update XSL-FO status with revision information.
	 * 
	 * @param aLocationId
	 *            is the current locationId
	 */
	private void updateRevFoState(int aLocationId) throws XPathException {

		XmlRevType[] iRevTypes = currentRevState.getRevTypes();

		// Close change-bar that are no more valid.
		// They are closed in the reverse order, so we iterate the list from
		// first to the last element.
		for (int i = 0; i < iRevTypes.length; i++) {
			// A bar is closed when the current output has it open but the node on top of the stack
			// is no longer revised for that type.
			if (currentRevState.isRevised(iRevTypes[i]) && !isNextRevised(iRevTypes[i])) {

				int iNameCode = getNamePool().allocate("fo", "http://www.w3.org/1999/XSL/Format", "change-bar-end");
				// The change-bar-end element is empty; startContent and endElement follow at once.
				super.startElement(iNameCode, 641, aLocationId, 0);
				iNameCode = getNamePool().allocate("", "", "change-bar-class");
				// The end element carries the same change-bar-class as the begin element.
				super.attribute(iNameCode, 641, iRevTypes[i].getChangeBarClass(), aLocationId, ReceiverOptions.NO_SPECIAL_CHARS);
				super.startContent();
				super.endElement();
				currentRevState.updateRevState(iRevTypes[i], false);
			}
		}
		// Open change-bar that are now valid.
		// They are opened in the reverse order, so we iterate the list from
		// last to the first element.
		for (int i = iRevTypes.length - 1; i > -1; i--) {
			if (!currentRevState.isRevised(iRevTypes[i]) && isNextRevised(iRevTypes[i])) {

				int iNameCode = getNamePool().allocate("fo", "http://www.w3.org/1999/XSL/Format", "change-bar-begin");
				super.startElement(iNameCode, 641, aLocationId, 0);
				iNameCode = getNamePool().allocate("", "", "change-bar-class");
				super.attribute(iNameCode, 641, iRevTypes[i].getChangeBarClass(), aLocationId, ReceiverOptions.NO_SPECIAL_CHARS);

				Iterator<XmlRevType.CBAttr> iIter = iRevTypes[i].getChangeBarAttributes();
				while (iIter.hasNext()) {
					XmlRevType.CBAttr iAttr = iIter.next();
					iNameCode = getNamePool().allocate("", "", iAttr.name);
					super.attribute(iNameCode, 641, iAttr.value, aLocationId, ReceiverOptions.NO_SPECIAL_CHARS);
				}

				super.startContent();
				super.endElement();
				currentRevState.updateRevState(iRevTypes[i], true);
			}
		}
	}

	/**
	 * Called by the RevApplyTemplate to notify the start of handling of a
	 * template matching an XPath NodeInfo.
	 * 
	 * @param aContext
	 * @param aNode
	 * @param aLocationId
	 * @throws XPathException
	 */
	public void pushRev(XPathContextMajor aContext, NodeInfo aNode, int aLocationId) throws XPathException {

		if (log.isTraceEnabled()) {
			String iNodeName = aNode.getDisplayName();
			log.trace("emitter.pushRev: " + iNodeName);
		}
		RevState iNextRevState = new RevState(currentRevState.getRevTypes());
		revUtil.updateRevState(aContext, aNode, aLocationId, iNextRevState);

		revisionStates.push(iNextRevState);
		if (log.isTraceEnabled()) {
			String iNodeName = aNode.getDisplayName();
			log.trace("emitter.pushRev: " + iNodeName + iNextRevState);

		}
	}

	/**
	 * Called by the RevApplyTemplate to notify the end of handling of a
	 * template matching an XPath NodeInfo.
	 */
	public void popRev() {
		revisionStates.pop();
		if (log.isTraceEnabled()) {
			log.trace("emitter.popRev: ");
		}
	}

	/**
	 * Check if the next revision state is revised or not.
	 * 
	 * @return true if aRevType is revised in the current element context.
	 */
	private boolean isNextRevised(XmlRevType aRevType) {
		// This needs pushRev to have been called first, because peek on an empty stack throws.
		return revisionStates.peek().isRevised(aRevType);
	}

	/**
	 * Creates a new Rev implementation of the Templates object.
	 * 
	 * @param aXSLSource
	 * @return a new Rev implementation of the Templates object.
	 */
	public Templates newRevTemplates(Source aXSLSource) throws TransformerConfigurationException {

		Configuration config = new Configuration();
		// The listener makes every apply-templates call go through RevApplyTemplatesImpl and push
		// revision states into this receiver.
		config.setApplyTemplatesListener(new RevApplyTemplatesImpl(this));
		TransformerFactory iTransformerFactory = new TransformerFactoryImpl(config);
		stylesheet = (PreparedStylesheet) iTransformerFactory.newTemplates(aXSLSource);
		return stylesheet;
	}
}
