package com.briviza.fpc;

import com.briviza.fpc.exception.FPCException;

/**
 * FPC render options. For a simple rendering.
 */
public class FPCRenderOptions extends FPCOptions {

    /**
     * No options set; intended for render only.
     */
    public FPCRenderOptions() {
    }

    public FPCRenderOptions(String aOptions) throws FPCException {
        super(aOptions);
    }

}
