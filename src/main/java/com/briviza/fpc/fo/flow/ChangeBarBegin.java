package com.briviza.fpc.fo.flow;

import org.apache.fop.apps.FOPException;
import org.apache.fop.fo.FONode;
import org.apache.fop.fo.FObj;
import org.apache.fop.fo.PropertyList;

/**
 * 
 * Signals the beginning of a change bar.
 *
 */
public class ChangeBarBegin
    extends FObj
{
    private String barClass;
    private ChangeBarProperties cbProps;

    public ChangeBarBegin(FONode parent)
    {
        super(parent);
    }
    
    /**
     * {@inheritDoc}
     */
    public void bind(PropertyList propertyList)
        throws FOPException
    {
        // The change bar class that the matching ChangeBarEnd carries too.
        barClass = propertyList.get(PR_CHANGE_BAR_CLASS).getString();
        // Properties are captured at bind time, before startOfNode notifies the handler.
        cbProps = propertyList.getChangeBarProperties();
    }

    /**
     * {@inheritDoc}
     */
    protected void startOfNode()
        throws FOPException
    {
        // The base start must run before the handler sees this node.
        super.startOfNode();
        getFOEventHandler().startChangeBarBegin(this);
    }

    /**
     * getBarClass
     *
     * @return the barClass as String
     */
    public String getBarClass()
    {
        return barClass;
    }

    /**
     * getBarProps
     *
     * @return the cbProps as ChangeBarProperties
     */
    public ChangeBarProperties getBarProps()
    {
        return this.cbProps;
    }
    
    /** @see org.apache.fop.fo.FONode#getLocalName() */
    public String getLocalName()
    {
        return "change-bar-begin";
    }

    /** @return "fo" */
    public String getNormalNamespacePrefix()
    {
        return "fo";
    }

    /** @return the FO name id of this node */
    public int getNameId()
    {
        // Pairs with ChangeBarEnd's FO_CHANGE_BAR_END.
        return FO_CHANGE_BAR_BEGIN;
    }
}
