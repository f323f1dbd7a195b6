package com.briviza.fpc.xsltransform;

import java.util.HashSet;

import net.sf.saxon.expr.XPathContextMajor;
import net.sf.saxon.om.NodeInfo;
import net.sf.saxon.trans.XPathException;
import net.sf.saxon.type.Type;
import net.sf.saxon.value.Value;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.w3c.dom.Node;

/**
 * This class is used to know if a node is revised. This process is
 * factorised in this class.
 * 
 * @see RevReceiver
 */
public final class RevUtil {

	private static Log log = LogFactory.getLog(RevUtil.class.getName());

	/**
	 * This attribute keeps all revision keys to warn about collision in
	 * configuration.
	 */
	private HashSet<String> revKeys = new HashSet<String>();

	/**
	 * Constructor of RevUtil.
	 * 
	 * @param aRevTypes
	 */
	public RevUtil(XmlRevType[] aRevTypes) {
		for (int i = 0; i < aRevTypes.length; i++) {
			// Duplicate keys are only warned about; revKeys still holds each key once.
			if (revKeys.contains(aRevTypes[i].getKey())) {
				log.warn("Revision key is defined twice : " + aRevTypes[i].getKey());
			} else {
				revKeys.add(aRevTypes[i].getKey());
			}
		}
	}

	/**
	 * Update the revision state with the information of the current node (ie
	 * aNode).
	 * 
	 * @param aContext
	 * @param aNode
	 * @param aLocationId
	 * @param aRevState
	 */
	public void updateRevState(XPathContextMajor aContext, NodeInfo aNode, int aLocationId, RevState aRevState)
			throws XPathException {

		XmlRevType[] iRevTypes = aRevState.getRevTypes();
		for (int i = 0; i < iRevTypes.length; i++) {

			aRevState.updateRevState(iRevTypes[i], isRevised(aContext, aNode, aLocationId, iRevTypes[i].getKey()));

		}
	}

	/**
	 * Calculate if an node is revised or not. This implementation handles both
	 * DOM and Saxon Tree. In fact, it is based on two revision states :
	 * <ul>
	 * <li>Explicit annotated revision in the PDOM tree. If it is the case, the
	 * status is directly returned.
	 * <li>Interpretation of the node and its enclosing fpc:* elements.
	 * </ul>
	 * 
	 * @param aContext
	 * @param aNodeInfo
	 * @param aLocationId
	 * @param aRevKey
	 * 
	 * @return true is aNodeInfo is revised
	 */
	private boolean isRevised(XPathContextMajor aContext, NodeInfo aNodeInfo, int aLocationId, String aRevKey) throws XPathException {

		Object iNode = Value.convertToJava(aNodeInfo);

		Object iRevState = null;
		if (iNode instanceof Node) {
			if (log.isDebugEnabled()) {
				log.debug("Node name=" + ((Node) iNode).getNodeName() + " type=" + ((Node) iNode).getNodeType() + " value="
						+ ((Node) iNode).getNodeValue());
			}

			// An explicit Boolean set on the PDOM node takes priority; anything else falls through
			// to structural interpretation.
			iRevState = ((Node) iNode).getUserData(aRevKey);
			if (log.isDebugEnabled()) {
				log.debug("Node name=" + ((Node) iNode).getNodeName() + " revised=" + String.valueOf(iRevState));
			}
		}

		if (iRevState instanceof Boolean) {
			return ((Boolean) iRevState).booleanValue();
		}

		return isRevisedNodeInfo(aContext, aNodeInfo, aLocationId, aRevKey);
	}

	/**
	 * This method is the direct interpretation of XML source. It is based on
	 * defined revision elements, analysing the enclosing elements of the
	 * current node until a non revision element is encountered.
	 * 
	 * @param aContext
	 * @param aNodeInfo
	 * @param aLocationId
	 * @param aRevKey
	 * @return true is aNodeInfo is revised
	 */
	private boolean isRevisedNodeInfo(XPathContextMajor aContext, NodeInfo aNodeInfo, int aLocationId, String aRevKey)
			throws XPathException {

		boolean iIsRevised = false;
		int iNodeType = aNodeInfo.getNodeKind();
		if (iNodeType == Type.ATTRIBUTE) { // For attribute
			// An attribute takes its revision state from its parent element.
			iIsRevised = this.isRevised(aContext, aNodeInfo.getParent(), aLocationId, aRevKey);
		} else if (iNodeType == Type.ELEMENT) {
			// An element counts as revised if it is itself the fpc revision element for the key,
			// or if it has an fpc attribute of that name with the value "true".
			if (aNodeInfo.getLocalPart().equals(aRevKey) && aNodeInfo.getURI().equals("http://briviza.com/fpc")) {
				iIsRevised = true;
			} else {
				// The element is revised if it carries an fpc attribute named
				// after the revision key with the value "true".
				int iAttCode = aContext.getNamePool().getFingerprint("http://briviza.com/fpc", aRevKey);
				iIsRevised = aNodeInfo.getAttributeValue(iAttCode) != null
						&& aNodeInfo.getAttributeValue(iAttCode).equals("true");
			}
		} else if (iNodeType == Type.TEXT) { // For text
			// Text is revised if one of its enclosing fpc:* revision
			// elements matches the revision key.
			NodeInfo iParent = aNodeInfo.getParent();

			boolean iIsParentRevElt = false; // Is parent elt an annotation elt ?
			do { // Walk up the enclosing revision elements.

				String iParentNodeName = aContext.getNamePool().getDisplayName(iParent.getNameCode());
				// For example, text inside fpc:a inside fpc:b, with both as keys, is checked
				// against a and then b; the walk stops at the first non-revision ancestor or at a
				// match.
				iIsParentRevElt = iParentNodeName.startsWith("fpc:") && revKeys.contains(iParentNodeName.substring("fpc".length() + 1));
				iIsRevised = iParentNodeName.equals("fpc:" + aRevKey);
				iParent = iParent.getParent();

			} while (iIsParentRevElt && !iIsRevised);

			// A text node inside nothing but revision ancestors walks up to the document node, and
			// getParent then returns null, which throws on the next pass.
			return iIsRevised;
		}

		return iIsRevised;
	}
}
