package org.apache.fop.render.pdf.jillus;

import com.briviza.jillus.toolkit.pdf.PDFITools;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.IOException;

import org.apache.fop.pdf.PDFDocument;
import org.apache.fop.pdf.PDFFormXObject;
import org.apache.fop.pdf.PDFXObject;
import org.apache.fop.render.RendererContext;
import org.apache.fop.render.pdf.PDFImageHandler;
import org.apache.fop.render.pdf.PDFRenderer;
import org.apache.fop.render.pdf.PDFRendererContextConstants;
import org.apache.xmlgraphics.image.loader.Image;
import org.apache.xmlgraphics.image.loader.ImageFlavor;

/**
 * PDFImageHandler for CGM images converted by Jillus: page 1 of the converted document becomes a
 * form XObject, registered under the image URI, painted at the graphic's place and size.
 */
public class PDFImageHandlerCGM implements PDFImageHandler {

    /**
     * The only flavor this handler takes: CGM already converted by Jillus.
     */
    private static final ImageFlavor[] FLAVORS = new ImageFlavor[] {
        ImageCGM.CGMJillus_IMAGE
    };

    /** {@inheritDoc} */
    public PDFXObject generateImage(RendererContext context, Image image, Point origin, Rectangle pos)
            throws IOException {
        // The PDF document being written, which the form XObject is added to.
        PDFDocument iPdfDoc = (PDFDocument) context.getProperty(PDFRendererContextConstants.PDF_DOCUMENT);
        // This handler is offered only ImageCGM, the class that getSupportedImageClass returns.
        ImageCGM iImage = (ImageCGM) image;
        // The form is scaled to a unit square, so it is placed like a bitmap.
        PDFFormXObject iForm = new CGMJillusAdapter(iPdfDoc).createFormFromPDFIPage(
                PDFITools.getPage(iImage.getPDFIDocument(), 0), iImage.getInfo().getOriginalURI());
        ((PDFRenderer) context.getRenderer()).placeImage((float) pos.getX() / 1000f,
                (float) pos.getY() / 1000f, (float) pos.getWidth() / 1000f, (float) pos.getHeight() / 1000f, iForm);
        // pos is in millipoints and is divided by 1000 for points, so a width of 50000 is placed
        // as 50pt. The form comes from page index 0, the first page.
        return iForm;
    }

    /** {@inheritDoc} */
    public int getPriority() {
        return 100;
    }

    /** {@inheritDoc} */
    public Class getSupportedImageClass() {
        return ImageCGM.class;
    }

    /** {@inheritDoc} */
    public ImageFlavor[] getSupportedImageFlavors() {
        return FLAVORS;
    }
}
