package org.apache.fop.render.pdf;

import org.apache.fop.render.AbstractImageHandlerRegistry;

/**
 * Image handler registry for PDF-specific handlers (still images).
 * More: {@link org.apache.fop.image.loader}
 */
public class PDFImageHandlerRegistry extends AbstractImageHandlerRegistry {

    /** {@inheritDoc} */
    public Class getHandlerClass() {
        // The parent registry uses this type to decide which discovered handlers belong to PDF
        // output.
        return PDFImageHandler.class;
    }

}
