package org.apache.fop.render.pdf.jillus;

import com.briviza.jillus.toolkit.pdf.PDFIDocument;

import org.apache.xmlgraphics.image.loader.ImageFlavor;
import org.apache.xmlgraphics.image.loader.ImageInfo;
import org.apache.xmlgraphics.image.loader.impl.AbstractImage;

/**
 * The image class encapsulating a CGM image.
 */
public class ImageCGM extends AbstractImage {

    /** The MIME type for the CGM images. */
    public static final String MIME_CGM = "image/cgm";

    /** Constant for a CGM image converted by Jillus */
    public static final ImageFlavor CGMJillus_IMAGE = new ImageFlavor("CGMJillus");

    private PDFIDocument pdfidoc;

    /**
     * Main constructor
     * @param info basic image information
     * @param doc the Document instance
     */
    public ImageCGM(ImageInfo info, PDFIDocument doc) {
        super(info);
        // The converted document is kept by reference and is shared by whoever uses the image.
        this.pdfidoc = doc;
    }

    /**
     * Returns the converted PDF document.
     * @return the PDF document
     */
    public PDFIDocument getPDFIDocument() {
        return pdfidoc;
    }
    
    /** {@inheritDoc} */
    public ImageFlavor getFlavor() {
        return CGMJillus_IMAGE;
    }

    /** {@inheritDoc} */
    public boolean isCacheable() {
        // Marks the converted document as fit for the image cache, so the same instance can come
        // back for later requests.
        return true;
    }

    @Override
    protected void finalize() throws Throwable {
        // Adds nothing beyond the parent's finalize.
        super.finalize();
    }
}
