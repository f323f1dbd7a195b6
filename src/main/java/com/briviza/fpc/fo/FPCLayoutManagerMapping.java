package com.briviza.fpc.fo;

import com.briviza.fpc.fo.flow.FPCInput;

import org.apache.fop.layoutmgr.LayoutManagerMapping;

/**
 * FOP's layout manager mapping, with fpc:input laid out as the external graphic it extends.
 */
public class FPCLayoutManagerMapping extends LayoutManagerMapping {

    /** {@inheritDoc} */
    protected void initialize() {
        super.initialize();
        // Registered after FOP's makers, so fpc:input gets the external graphic layout manager.
        registerMaker(FPCInput.class, new ExternalGraphicLayoutManagerMaker());
    }
}
