package com.briviza.fpc.fonts;

import java.io.InputStream;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

import org.apache.fop.fonts.FontResolver;

/**
 * Internal Font Resolver in order to resolve :
 * <ul>
 * <li>Font filename without path (to resolves only there provided ones)</li>
 * <li>Entity link for undefined / reouted entities</li>
 * <li>Encoding mapping file</li>
 * </ul>
 * 
 */
public final class InternalFontResolver implements FontResolver {

    /**
     * The RESOLVER instance
     */
    public static final InternalFontResolver RESOLVER = new InternalFontResolver();

    /**
     * @see FontResolver#resolve(String) 
     */
    @Override
    public Source resolve(final String aHref) {
        // The href is first looked up as a resource relative to this class, so bundled fonts win
        // over the same name on disk.
        URL iUrl = InternalFontResolver.class.getResource(aHref);
        if (iUrl != null) {
            return new StreamSource(iUrl.toString());
        } else {
            // When no such resource exists, the href passes on unchanged and the parser resolves
            // it as a system ID.
            return new StreamSource(aHref);
        }
    }

    /**
     * @return the internal font base URI (currently always null)
     */
    public static String getInternalFontBaseURI() {
        // Always null, so callers get no base URI to resolve against.
        return null;
    }

    /**
     * @return the input stream to be the default entity mapping file for internal font
     */
    public static InputStream getDefaultEntityMappingFile() {
        // Loaded from this class's package; null if the resource is not bundled.
        return InternalFontResolver.class.getResourceAsStream("default-entity-mapping.xconf");
    }
    
    /**
     * @return the input stream to be the default encoding file for internal font
     */
    public static InputStream getDefaultEncodingsFile() {
        return InternalFontResolver.class.getResourceAsStream("default-encodings.xconf");
    }

    /**
     * @return the input stream to be the default fonts file for internal font
     */
    public static InputStream getDefaultFontsFile() {
        return InternalFontResolver.class.getResourceAsStream("default-fonts.xconf");
    }


    /**
     * Constructor
     */
    private InternalFontResolver() { }

}
