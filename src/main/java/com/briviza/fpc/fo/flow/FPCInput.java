package com.briviza.fpc.fo.flow;

import com.briviza.fpc.fo.FPCElementMapping;

import org.apache.fop.apps.FOPException;
import org.apache.fop.fo.FONode;
import org.apache.fop.fo.FObj;
import org.apache.fop.fo.PropertyList;
import org.apache.fop.fo.flow.ExternalGraphic;
import org.apache.fop.fo.properties.Property;
import org.apache.xmlgraphics.util.QName;

public class FPCInput extends ExternalGraphic{

	private String type;
	private String checked;
	private String src;
	/**
	 * Default used when width or height is "auto": 12000mpt, that is 12pt.
	 */
	private String mDefaultSize = "12000mpt";	
	
	
	public FPCInput(FONode parent) {
		super(parent);
		 // Blank image used when the type is neither radio nor checkbox.
		 this.src = "com/briviza/fpc/fo/flow/blank.svg";
	}
	
	/** @see org.apache.fop.fo.FONode#getLocalName() */
    public String getLocalName()
    {
        return "input";
    }	
    
    /** @return {@link com.briviza.fpc.fo.FPCElementMapping#URI} */
    public String getNamespaceURI()
    {
        return FPCElementMapping.URI;
    }
    
    /** @return {@link com.briviza.fpc.fo.FPCElementMapping#PREFIX} */
    public String getNormalNamespacePrefix()
    {
        return FPCElementMapping.PREFIX;
    }
		
	public void bind(PropertyList aPList) throws FOPException {
		// Type and checked are compared without case, so "Radio" and "TRUE" match.
		this.type = String.valueOf(getForeignAttributes().get(new QName(FPCElementMapping.URI, FPCElementMapping.INPUT_TYPE)));
		this.checked = String.valueOf(getForeignAttributes().get(new QName(FPCElementMapping.URI, FPCElementMapping.INPUT_CHECKED)));
		// Any other type keeps the blank image set in the constructor.
		if (type.equalsIgnoreCase("RADIO"))
		{
			if (checked.equalsIgnoreCase("true"))
			{
				this.src = "com/briviza/fpc/fo/flow/radio_checked.svg";
			}
			else
			{
				this.src = "com/briviza/fpc/fo/flow/radio_unchecked.svg";
			}
		}
		else if (type.equalsIgnoreCase("CHECKBOX"))
		{
			if (checked.equalsIgnoreCase("true"))
			{
				this.src = "com/briviza/fpc/fo/flow/checkbox_checked.svg";
			}
			else
			{
				this.src = "com/briviza/fpc/fo/flow/checkbox_unchecked.svg";
			}			
		}			
		
		// Dimensions both left to "auto" get the default size; a given one sizes the picture
		// with its ratio kept (a default on the other would shrink it under uniform scaling)
		boolean iAutoSize = aPList.get(PR_CONTENT_WIDTH).toString().equalsIgnoreCase("auto")
				&& aPList.get(PR_CONTENT_HEIGHT).toString().equalsIgnoreCase("auto");
		if (iAutoSize)
		{
			// Replaces an "auto" dimension with the default size, parsed by the standard maker
			// against the parent.
			Property iProp = FObj.getPropertyMakerFor(PR_CONTENT_WIDTH).make(aPList, mDefaultSize, (FObj)this.parent);
			 aPList.putExplicit(PR_CONTENT_WIDTH, iProp);
		}
		
		if (iAutoSize)
		{
			Property iProp = FObj.getPropertyMakerFor(PR_CONTENT_HEIGHT).make(aPList, mDefaultSize, (FObj)this.parent);
			 aPList.putExplicit(PR_CONTENT_HEIGHT, iProp);
		}

		// The image source is the picture matching the input state, a resource of the program
		Property iProp = FObj.getPropertyMakerFor(PR_SRC).make(aPList, FPCInput.class.getClassLoader().getResource(src).toString(), (FObj)this.parent);
		
		aPList.putExplicit(PR_SRC, iProp);		
		// Runs last so the base graphic sees the overridden source and sizes.
		super.bind(aPList);	
				
	}
}
