package com.briviza.fpc.fo;

import com.briviza.fpc.fo.flow.FPCInput;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.fop.fo.ElementMapping;
import org.apache.fop.fo.FONode;
import org.apache.fop.fo.PropertyList;
import org.apache.xmlgraphics.util.QName;

/**
 * Element mapping for FPC extension.
 *
 * This class is the starting point for the extension mechanism of FOP used to
 * enable FPC related extension elements. It registers itself as an 
 * ElementMapping and returns a list of factories for new objects to be created
 * when elements from the FPC namespace are encountered.
 *  
 *
 */
public class FPCElementMapping extends ElementMapping
{
    /** FPC namespace: "http://briviza.com/fpc" */
    public static final String URI = "http://briviza.com/fpc";
    
    /**
     * Prefix reported by getStandardPrefix for elements and attributes in the FPC namespace.
     */
    public static final String PREFIX = "fpc";
    
    public static final String COUNT_ID = "count-id";
    public static final String TABLE_OMIT_HEADER_AT_START = "table-omit-header-at-start";
    public static final String TABLE_OMIT_FOOTER_AT_END = "table-omit-footer-at-end";
    public static final String REGION_VERTICAL_POSITION = "region-vertical-position";
    public static final String ROTATION_ANGLE = "rotation-angle";
    public static final String MAXIMIZE_HEIGHT = "maximize-height";
    public static final String MAXIMIZE_WIDTH = "maximize-width";
    /**
     * The constant name differs from its value; stylesheets must use "display-state".
     */
    public static final String DISPLAY_MULTI_CASE = "display-state";
    public static final String ABSOLUTE_MARGIN_HORIZONTAL = "absolute-margin-horizontal";
    public static final String ALL_WITHIN_PAGE = "all-within-page";
    /**
     * Values of region-vertical-position are not in PROPERTY_ATTRIBUTES, so they are only accepted
     * as attribute values.
     */
    public static final String ABSOLUTE = "absolute";
    public static final String RELATIVE_TO_REGION_BEFORE = "relative-to-region-before";
    public static final String RELATIVE_TO_REGION_AFTER = "relative-to-region-after";
    public static final String RELATIVE_TO_RB_AND_RA = "relative-to-rb-and-ra";
    public static final String PARSE = "parse";
    
    /**
     * Rotation angles exist both with and without the degree sign, so callers can match either
     * spelling.
     */
    public static final String ZERO_DEGRE = "0\u00b0";
    public static final String PLUS_90_DEGRES = "90\u00b0";
    public static final String MINUS_90_DEGRES = "-90\u00b0";
    public static final String PLUS_180_DEGRES = "180\u00b0";
    public static final String ZERO = "0";
    public static final String PLUS_90 = "90";
    public static final String MINUS_90 = "-90";
    public static final String PLUS_180 = "180";
    
    /**
     * "input" is both the element name registered in initialize and an entry in
     * PROPERTY_ATTRIBUTES.
     */
    public static final String INPUT = "input";
    public static final String INPUT_TYPE = "type";
    public static final String INPUT_NAME = "name";
    public static final String INPUT_CHECKED = "checked";
    public static final String INPUT_TYPE_CHECKBOX = "checkbox";
    public static final String INPUT_TYPE_RADIO = "radio";
    /** The attributes that are defined and are treated as properties */
    private static final Set<String> PROPERTY_ATTRIBUTES;
    
    /**
     * The logger is obtained under the PropertyList category, so warnings appear with FOP property
     * messages.
     */
    private static Log log = LogFactory.getLog(PropertyList.class);
    
    /**
     * Attributes not in this set are still accepted by isAttributeProperty, only with a warning.
     */
    static
    {
        /* FPC properties constant */
        PROPERTY_ATTRIBUTES = new HashSet<String>();
        PROPERTY_ATTRIBUTES.add(COUNT_ID);
        PROPERTY_ATTRIBUTES.add(TABLE_OMIT_FOOTER_AT_END);
        PROPERTY_ATTRIBUTES.add(TABLE_OMIT_HEADER_AT_START);
        PROPERTY_ATTRIBUTES.add(REGION_VERTICAL_POSITION);
        PROPERTY_ATTRIBUTES.add(ROTATION_ANGLE);
        PROPERTY_ATTRIBUTES.add(MAXIMIZE_HEIGHT);
        PROPERTY_ATTRIBUTES.add(MAXIMIZE_WIDTH);
        PROPERTY_ATTRIBUTES.add(DISPLAY_MULTI_CASE);
        PROPERTY_ATTRIBUTES.add(ABSOLUTE_MARGIN_HORIZONTAL);
        PROPERTY_ATTRIBUTES.add(INPUT);
        PROPERTY_ATTRIBUTES.add(INPUT_TYPE);
        PROPERTY_ATTRIBUTES.add(INPUT_NAME);
        PROPERTY_ATTRIBUTES.add(INPUT_CHECKED);
    }
    /**
     * Default constructor.
     * Construct a FPCElementMapping object by setting its namespace URI
     * to the URI of the FPCElementMapping.
     */
    public FPCElementMapping()
    {
        // Must be set before FOP registers the mapping, since the namespace URI selects this
        // mapping.
        namespaceURI = URI;
    }
    
    /** Construction of the input maker */
    protected void initialize()
    {
        // Guarded so repeated calls keep the first maker table instead of rebuilding it.
        if (foObjs == null)
        {
            foObjs = new HashMap<String, Maker>();
            // Only fpc:input is an element; every other FPC name is an attribute.
            foObjs.put(INPUT, new FPCInputMaker());
        }
    }
                    
    /**
     * @see org.apache.fop.fo.ElementMapping#getStandardPrefix()
     */
    public String getStandardPrefix()
    {
        return PREFIX;
    }    
    
    /**
     * @see org.apache.fop.fo.ElementMapping#isAttributeProperty(org.apache.xmlgraphics.util.QName)
     */
    @Override
    public boolean isAttributeProperty(QName aAttributeName)
    {
        // Called only for FPC-namespace attributes; any other namespace is treated as a caller
        // error.
        if (!URI.equals(aAttributeName.getNamespaceURI()))
        {
            throw new IllegalArgumentException("The namespace URIs don't match");
        }

        // An unknown local name is logged as ignored, yet the method still returns true.
        if (!PROPERTY_ATTRIBUTES.contains(aAttributeName.getLocalName()))
        {
            log.warn("Unknown property " + aAttributeName.getLocalName() + " in the namespace " + URI
                    + ". Ignoring property.");
        }
        // FOP 1.0 has no FPC properties, so every FPC attribute is kept as a foreign attribute of
        // its element (fpc:input reads its own).
        return false;
    }
    
    /**
     * Make the FPCInput object (fpc:input).
     */
    static class FPCInputMaker extends Maker
    {
        @Override
        public FONode make(FONode parent)
        {
            // Each fpc:input element gets a fresh FPCInput bound to its parent node.
            return new FPCInput(parent);
        }
    }
}
