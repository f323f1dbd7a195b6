package org.apache.fop.render.pcl;

import org.apache.fop.render.AbstractGenericSVGHandler;
import org.apache.fop.render.Renderer;
import org.apache.fop.render.RendererContext;

/**
 * PURPOSE: Set PCL specific renderer context information
 *
 * DESIGN: See abstract parent {@link org.apache.fop.render.AbstractGenericSVGHandler}
 *
 * TO USE: See abstract parent {@link org.apache.fop.render.AbstractGenericSVGHandler}
 *
 */
public class PCLSVGHandler
    extends AbstractGenericSVGHandler {
    /**
     * Default Constructor
     */
    public PCLSVGHandler() { }

    /**
     * Checks the renderer whether it is the correct renderer for this handler.
     *
     * @param renderer The PCL renderer...
     * @return true if the renderer is a PCL renderer
     */
    public boolean supportsRenderer(Renderer renderer) {
        // Only PCLRenderer instances are accepted; any other renderer makes this handler decline
        // the SVG.
        return (renderer instanceof PCLRenderer);
    }

    /**
     * {@inheritDoc}
     */
    protected void updateRendererContext(RendererContext context) {
        // Tells the generic SVG painting that the PCL canvas can take color.
        context.setProperty("color-canvas", Boolean.TRUE);
    }

}
