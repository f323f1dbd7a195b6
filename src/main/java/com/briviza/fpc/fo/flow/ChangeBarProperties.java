package com.briviza.fpc.fo.flow;

import java.awt.Color;

import org.apache.fop.datatypes.Length;
import org.apache.fop.fo.Constants;
import org.apache.fop.fo.PropertyList;
import org.apache.fop.fo.expr.PropertyException;
import org.apache.fop.fo.properties.CommonBorderPaddingBackground;

/**
 * 
 * Class definition for fo:change-bar-properties. This class describes change bar properties.
 *
 */
public final class ChangeBarProperties
        implements Constants
{
    private Color color;
    private Length offset;
    private Length width;
    private int style;
    private int placement;
    private CommonBorderPaddingBackground commonBorderPaddingBackground;

    /**
     * Constructor of ChangeBarProperties.<br/>
     */
    private ChangeBarProperties()
    {}

    /**
     * Gets the color of the change bar.
     * 
     * @return The color of the change bar.
     */
    public Color getColor()
    {
        return color;
    }

    /**
     * Gets the offset of the change bar.
     * 
     * @return The offset value.
     */
    public Length getOffset()
    {
        return offset;
    }

    /**
     * Gets the width of the change bar.
     * 
     * @return The width value.
     */
    public Length getWidth()
    {
        return width;
    }

    /**
     * Gets the style of the change bar.
     * 
     * @return The style constant.
     */
    public int getStyle()
    {
        return style;
    }

    /**
     * Gets the placement of the change bar.
     * 
     * @return The placement constant.
     */
    public int getPlacement()
    {
        return placement;
    }

    /**
     * @return CommonBorderPaddingBackground.
     */
    public CommonBorderPaddingBackground getCommonBorderPaddingBackground()
    {
        return commonBorderPaddingBackground;
    }

    /**
     * Gets a new change bar properties instance.
     * 
     * @param aPList Property list for change bar.
     * @return New instance of change bar properties.
     * @throws PropertyException The expression cannot be evaluated.
     */
    public static ChangeBarProperties getInstance(PropertyList aPList)
            throws PropertyException
    {
        ChangeBarProperties cbProps = new ChangeBarProperties();
        // The color needs the user agent to resolve its value.
        cbProps.color = aPList.get(PR_CHANGE_BAR_COLOR).getColor(aPList.getFObj().getUserAgent());
        cbProps.offset = aPList.get(PR_CHANGE_BAR_OFFSET).getLength();
        cbProps.width = aPList.get(PR_CHANGE_BAR_WIDTH).getLength();
        // Style and placement are stored as FOP enum constants, not strings.
        cbProps.style = aPList.get(PR_CHANGE_BAR_STYLE).getEnum();
        cbProps.placement = aPList.get(PR_CHANGE_BAR_PLACEMENT).getEnum();
        // Border, padding and background come from the same property list as the change bar
        // values.
        cbProps.commonBorderPaddingBackground = aPList.getBorderPaddingBackgroundProps();
        return cbProps;
    }

    /**
     * @see java.lang.Object#toString()
     */
    public String toString()
    {
        // Fields appear in declaration order; null fields print as "null".
        StringBuffer buffer = new StringBuffer();
        buffer.append("{");
        buffer.append(color);
        buffer.append(", ");
        buffer.append(offset);
        buffer.append(", ");
        buffer.append(width);
        buffer.append(", ");
        buffer.append(style);
        buffer.append(", ");
        buffer.append(placement);
        buffer.append(", ");
        buffer.append(commonBorderPaddingBackground);
        buffer.append("}");
        return buffer.toString();
    }
}
