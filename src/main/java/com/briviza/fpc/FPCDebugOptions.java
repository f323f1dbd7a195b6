/*
 * Debug variant of FPCOptions that exposes getter and setter access to tmpXmlpFile, a field
 * declared higher in the class hierarchy; its constructors hand the option string or array to the
 * parent unchanged.
 */
package com.briviza.fpc;

import com.briviza.fpc.exception.FPCException;

import java.io.File;

/** Command line options for debugging fpc.
 */
public class FPCDebugOptions extends FPCOptions {

	public FPCDebugOptions() {
		
	}
	
	public FPCDebugOptions(String aOptions) throws FPCException {
		super(aOptions);
	}

	public FPCDebugOptions(String[] aOptions) throws FPCException {
		super(aOptions);
	}

	public File getTmpXmlpFile() {
		return this.tmpXmlpFile;
	}

	public void setTmpXmlpFile(File aTmpXmlpFile) {
		this.tmpXmlpFile = aTmpXmlpFile;
	}
}
