package com.briviza.fpc.fo.flow;

import org.apache.fop.apps.FOPException;
import org.apache.fop.fo.FONode;
import org.apache.fop.fo.FObj;
import org.apache.fop.fo.PropertyList;

/**
 * 
 * Signals the end of a change bar.
 *
 */
public class ChangeBarEnd
    extends FObj
{
    private String barClass;
    
    /**
     * Constructs a new ChangeBarEnd instance.
     */
    public ChangeBarEnd(FONode aParent)
    {
        super(aParent);
    }
    
    /**
     * {@inheritDoc}
     */
    public void bind(PropertyList aPropertyList) throws FOPException
    {
        // Read from the same property as ChangeBarBegin, so both ends can be matched by class.
        this.barClass = aPropertyList.get(PR_CHANGE_BAR_CLASS).getString();
    }

    /**
     * {@inheritDoc}
     */
    protected void startOfNode() throws FOPException
    {
        super.startOfNode();
        // An end carries only its class; the handler pairs it with the open begin of that class.
        getFOEventHandler().startChangeBarEnd(this);
    }

    public String getBarClass()
    {
        return this.barClass;
    }
    
    /** @see org.apache.fop.fo.FONode#getLocalName() */
    public String getLocalName()
    {
        return "change-bar-end";
    }

    /** @return "fo" */
    public String getNormalNamespacePrefix()
    {
        return "fo";
    }

    /** @return the FO name id of this node */
    public int getNameId()
    {
        // Pairs with ChangeBarBegin's FO_CHANGE_BAR_BEGIN.
        return FO_CHANGE_BAR_END;
    }
}
