package com.briviza.fpc;

import com.briviza.fpc.exception.FPCException;

/**
 * FPC options for a transformation followed by rendering.
 */
public class FPCTransformAndRenderOptions extends FPCOptions {

    /**
     * Options for both stages, including the optional temporary FO file.
     */
    public FPCTransformAndRenderOptions() {
    }

    /**
     * Instanciate FPCTransformAndRenderOptions from a String containing command line option
     *
     * @param aOptions String containing command line option
     * @throws FPCException
     */
    public FPCTransformAndRenderOptions(String aOptions) throws FPCException {
        super(aOptions);
    }

}
