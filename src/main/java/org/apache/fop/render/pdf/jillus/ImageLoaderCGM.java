package org.apache.fop.render.pdf.jillus;

import com.briviza.jillus.exception.JillusConversionException;
import com.briviza.jillus.toolkit.JillusConverter;
import com.briviza.jillus.toolkit.PDFConverterOptions;
import com.briviza.jillus.toolkit.pdf.PDFIDocument;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.transform.Source;

import org.apache.commons.io.IOUtils;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlgraphics.image.loader.Image;
import org.apache.xmlgraphics.image.loader.ImageException;
import org.apache.xmlgraphics.image.loader.ImageFlavor;
import org.apache.xmlgraphics.image.loader.ImageInfo;
import org.apache.xmlgraphics.image.loader.ImageSessionContext;
import org.apache.xmlgraphics.image.loader.impl.AbstractImageLoader;
import org.apache.xmlgraphics.image.loader.util.ImageUtil;
import org.apache.xmlgraphics.image.loader.util.SoftMapCache;

/**
 * Image loader for images of type ImageCGM. The class represents a CGM imageto be
 * drawn both to a PDF document and within parent PDF document
 * Images (graphic and raster).
 * The image is loaded and converted to PDF proxy object (PDFIDocument)
 */
public class ImageLoaderCGM extends AbstractImageLoader {

    
    private static Log log = LogFactory.getLog(ImageLoaderCGM.class );
    /**
     * Stays null unless set elsewhere, in which case every load converts again.
     */
    private static SoftMapCache pdfCache = null; 
    /**
     * One converter is shared by all loaders and threads.
     */
    private static JillusConverter converter = new JillusConverter();
    private ImageFlavor targetFlavor;
    
    /**
     * Main constructor
     * @param targetFlavor the target flavor
     */
    public ImageLoaderCGM(ImageFlavor targetFlavor) {
        // Only the CGMJillus flavor is accepted; other flavors fail at construction.
        if (!ImageCGM.CGMJillus_IMAGE.equals(targetFlavor)) {
            throw new IllegalArgumentException(
                    "Unsupported target ImageFlavor: " + targetFlavor);
        }
        this.targetFlavor = targetFlavor;        
    }

    /** {@inheritDoc} */
    public ImageFlavor getTargetFlavor() {
        return targetFlavor;
    }

    /** {@inheritDoc} */
    public Image loadImage(ImageInfo info, Map hints, ImageSessionContext session)
            throws ImageException, IOException {
        if (!ImageCGM.MIME_CGM.equals(info.getMimeType())) {
            // Only image/cgm is accepted, whatever the message says.
            throw new IllegalArgumentException("ImageInfo must be from a PDF document");
        }
        String uri = info.getOriginalURI();
        Source src = session.needSource(uri);
        
        PDFIDocument pddoc; 
        InputStream in = ImageUtil.needInputStream(src);
        try {
            PDFConverterOptions options=new PDFConverterOptions();
            if (null != pdfCache) {
                // Locks on this loader, so loaders with separate instances do not block each other
                // on the shared cache.
                synchronized (this) {
                    pddoc = (PDFIDocument)pdfCache.get(uri);
                    if (null == pddoc) {
                        // On a miss the stream is converted and cached under the original URI; a
                        // hit leaves the stream unread.
                        pddoc = converter.convert2PDF(in, options );
                        pdfCache.put (uri, pddoc);
                    }
                }
            } else {
                    pddoc = converter.convert2PDF(in, options);
                
            }
        }catch (JillusConversionException e){
            // do not expose Jillus API..
            throw new IOException(e);
        } finally {
            // Closed whether the conversion succeeds or throws.
            IOUtils.closeQuietly(in);
        }
        
        return new ImageCGM(info, pddoc);        
    }

}
