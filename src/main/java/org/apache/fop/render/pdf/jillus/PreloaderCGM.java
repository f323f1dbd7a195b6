package org.apache.fop.render.pdf.jillus;

import com.briviza.jillus.toolkit.JillusUtils;

import java.awt.geom.Rectangle2D;
import java.io.IOException;
import java.io.InputStream;

import javax.xml.transform.Source;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.xmlgraphics.image.loader.ImageContext;
import org.apache.xmlgraphics.image.loader.ImageInfo;
import org.apache.xmlgraphics.image.loader.ImageSize;
import org.apache.xmlgraphics.image.loader.impl.AbstractImagePreloader;
import org.apache.xmlgraphics.image.loader.util.ImageUtil;

/**
 * ImagePreloader for CGM images. The class performs the steps like 
 * {@link  org.apache.fop.image.loader.batik.PreloaderSVG#preloadImage(String, Source, ImageContext)}, but
 * default height/width depends from CGM bounding box (loaded by Jillus API)  
 */
public class PreloaderCGM extends AbstractImagePreloader {
    /**
     * 612 by 792 points is 8.5 by 11 inches at 72 points per inch.
     */
    private final double DEFAULT_WIDTH = 612; // Default 8.5x11in
    private final double DEFAULT_HEIGHT = 792; // Default 8.5x11in
    private static Log log = LogFactory.getLog(PreloaderCGM.class );

    /** {@inheritDoc}*/
    public int getPriority() {
        // Priority passed to the image pipeline, which orders preloaders by it.
        return 3000;
    }
    /** {@inheritDoc} */
    public ImageInfo preloadImage(String uri, Source src,ImageContext context)   throws IOException 
        {           
        if (!ImageUtil.hasInputStream(src)) {
            // Without an input stream the source cannot be inspected, so another preloader may try
            // it.
            return null; 
        }
        double iNewWidth = DEFAULT_WIDTH;
        double iNewHeight = DEFAULT_HEIGHT;
        double iRequestedRatio = iNewWidth / iNewHeight;
        ImageInfo info = null;
        // Get the CGM size. Then apply the default viewport
        //  TODO Add a customization mechanism to control the size used for display.
        // Note: the implementation is derived from PreloaderSVG methods
        try {
            InputStream in = ImageUtil.needInputStream(src);        
            // Each read below starts at a mark, so that the reset after it goes back to the start.
            in.mark(Integer.MAX_VALUE);
            
            // Baseline checks
            if ( ! JillusUtils.isCGMValid(in)){
                // Returning null leaves the format to other preloaders, with the stream reset.
                in.reset();
                return null;
            }
            // The check reads the stream, so reset is needed before reading the bounding box; a
            // stream without mark support fails here.
            in.reset();

            in.mark(Integer.MAX_VALUE);
            Rectangle2D.Double cgmSize = JillusUtils.getCGMBoundingBox(in);
            in.reset();

            // Absolute values so a reversed box still gives a positive ratio; a zero height gives
            // an infinite or NaN ratio.
            double absWidth=Math.abs(cgmSize.getWidth()  );
            double absHeight=Math.abs(cgmSize.getHeight()  );
            
            double iRatio = absWidth / absHeight;
           
            // fit the bounding box ratio into the default page size
            if (iRequestedRatio > iRatio) {
                iNewWidth  = iNewHeight * (float)iRatio;
            } else {
                iNewHeight = iNewWidth / (float)iRatio;
            }
              
            ImageSize size = new ImageSize();
            // Whole millipoints, so 306.7 points become 306700 millipoints.
            size.setSizeInMillipoints((int)(iNewWidth * 1000), (int)(iNewHeight * 1000));
            /* TODO  mechanism to carry the true size of a CGM image 
             * (currently the information is lost after Preloading)
             */
            size.setResolution(context.getSourceResolution());
            size.calcPixelsFromSize();
            info = new ImageInfo(uri, ImageCGM.MIME_CGM);
            info.setSize(size);
            
            //TODO Determine the true intrinsic size of the image somehow (without rendering if possible)
           
        }catch(Throwable e){
            log.debug("Preload CGM error:" + e.getMessage() ,e);
            throw new IOException( "Preload CGM error:" + e.getMessage() ,e);
        }

        return info;
    }
    
}
