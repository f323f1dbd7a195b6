package com.briviza.fpc;

import com.briviza.fpc.exception.FPCException;

/**
 * FPC options for a simple transformation.
 */
public class FPCTransformOptions extends FPCOptions {

	/**
	 * Options for producing FO only.
	 */
	public FPCTransformOptions() {
	}

	/**
	 * Instanciate FPCTransformOptions from a String containing command line option
	 *
	 * @param aOptions String containing command line option
	 * @throws FPCException
	 */
	public FPCTransformOptions(String aOptions) throws FPCException {
		super(aOptions);
	}

}
