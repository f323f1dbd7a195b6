package com.briviza.fpc.xsltransform;

import java.util.Hashtable;

/**
 * This class is used to keep the revision state of the node currently processed
 * by the XSL transformation.
 * <p>
 * RevReceiver maintains a stack of revision states. Each level of the stack
 * corresponds to the Saxon template's level. This class enables to analyse the
 * state of the current processed node to know when to insert and to close the
 * different change-bar.
 * 
 * @see RevReceiver
 */
public class RevState {

	/**
	 * This attribute defines the current definition revision state of the
	 * current node.
	 */
	private Hashtable<XmlRevType, Boolean> revStates = new Hashtable<XmlRevType, Boolean>();

	/**
	 * Consolidated revision declaration.
	 */
	private XmlRevType[] revTypes = null;

	/**
	 * Constructor of RevState class.
	 */
	public RevState(XmlRevType[] aRevTypes) {
		for (int i = 0; i < aRevTypes.length; i++) {
			// Every type starts as not revised, so isRevised never unboxes a null for a type that
			// was passed in.
			this.revStates.put(aRevTypes[i], false);
		}
		this.revTypes = aRevTypes;
	}

	/**
	 * Update the definition revision state of the current node.
	 * 
	 * @param aRevType
	 * @param aState
	 */
	public void updateRevState(XmlRevType aRevType, boolean aState) {
		this.revStates.put(aRevType, aState);
	}

	/**
	 * Output if the revision type is active or not.
	 * 
	 * @param aRevType
	 * @return true if aRevType is revised in the current element context.
	 */
	public boolean isRevised(XmlRevType aRevType) {
		// A type not passed to the constructor has no entry, so get returns null and unboxing it
		// throws NullPointerException.
		return this.revStates.get(aRevType).booleanValue();
	}

	/**
	 * Getter of the revision declaration of this node context.
	 * 
	 * @return the revision types known by this revision state
	 */
	public XmlRevType[] getRevTypes() {
		return revTypes;
	}
	
	/**
	 * Dump the revision state in a String
	 * 
	 * @return the dumped string of this revision state.
	 */
	@Override
	public String toString() {
		// For example, with keys A and B where only A is revised, this gives "[A:true B:false]".
		StringBuffer iBuffer = new StringBuffer();

		iBuffer.append("[");
		for (int i = 0; i < revTypes.length; i++) {
			if (i > 0) {
				iBuffer.append(" ");
			}
			iBuffer.append(revTypes[i].getKey());
			iBuffer.append(":");
			iBuffer.append(revStates.get(revTypes[i]));
		}
		iBuffer.append("]");
		
		return iBuffer.toString();
	}
}
