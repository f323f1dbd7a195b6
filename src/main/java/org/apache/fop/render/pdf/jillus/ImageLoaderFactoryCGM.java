/*
 * Offers the CGM image loader to the image loading framework: one MIME type, one flavor, a fixed
 * penalty, and availability tied to whether the PDFI document class can be loaded.
 */
package org.apache.fop.render.pdf.jillus;

import org.apache.xmlgraphics.image.loader.ImageFlavor;
import org.apache.xmlgraphics.image.loader.impl.AbstractImageLoaderFactory;
import org.apache.xmlgraphics.image.loader.spi.ImageLoader;

/**
 * ImageLoaderFactory for CGM images.
 */
public class ImageLoaderFactoryCGM extends AbstractImageLoaderFactory {

    private static final ImageFlavor[] FLAVORS = new ImageFlavor[] {
        ImageCGM.CGMJillus_IMAGE
    };
    
    private static final String[] MIMES = new String[] {
        ImageCGM.MIME_CGM
    };
    
    /** {@inheritDoc} */
    public String[] getSupportedMIMETypes() {
        return MIMES;
    }

    /** {@inheritDoc} */
    public ImageFlavor[] getSupportedFlavors(String mime) {
        // The same single flavor is returned whatever the MIME argument.
        return FLAVORS;
    }

    /** {@inheritDoc} */
    public ImageLoader newImageLoader(ImageFlavor targetFlavor) {
        return new ImageLoaderCGM(targetFlavor);
    }

    /** {@inheritDoc} */
    public int getUsagePenalty(String mime, ImageFlavor flavor) {
        return 10; // High penalty
    }

    /** {@inheritDoc} */
    public boolean isAvailable() {
        try {
            // Only the class lookup is tested; if it throws an Exception, the loader reports
            // itself unavailable.
            Class.forName("com.briviza.jillus.toolkit.pdf.PDFIDocument");
            return true;
        } catch (Exception e) {
            return false;
        }
    }

}
