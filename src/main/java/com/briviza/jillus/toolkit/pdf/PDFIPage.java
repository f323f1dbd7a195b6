package com.briviza.jillus.toolkit.pdf;

import com.briviza.jillus.toolkit.pdf.base.PDFIArray;
import com.briviza.jillus.toolkit.pdf.base.PDFIDictionary;
import com.briviza.jillus.toolkit.pdf.base.PDFIStream;

import java.awt.Rectangle;

/**
 * A PDFI Page. It is in the page tree. Notice it is a simple 'page', not a
 * container any more. So you need to recursively find all pages yourself. There
 * is no such a function to provide here.
 */
public class PDFIPage
{
    private PDFIDictionary page;

    /**
     * Create a page from a dictionary.
     * 
     * @param dictionnary
     *            The dictionary of the page. It has to have the /Type /Page
     *            tag.
     */
    public PDFIPage(PDFIDictionary dictionnary)
    {
        page = dictionnary;
    }

    /**
     * Returns the resources of this page.
     * 
     * @return the dictionary containing the resources of this page. Can be null
     *         if the page does not define any.
     */
    public PDFIDictionary getResources()
    {
        return (PDFIDictionary) page.getItem("Resources");
    }

    /**
     * Returns the content of this page.
     * 
     * @return The stream that can be interpreted to display the content of the
     *         page. Can be null if the page does not define any.
     */
    public PDFIStream getContents()
    {
        return (PDFIStream) page.getItem("Contents");
    }

    /**
     * Returns the MediaBox of this page.
     */
    public Rectangle findMediaBox()
    {
    	// Same result as getMediaBox.
    	return getMediaBox();
    }

	public Rectangle getMediaBox() {
    	// PDF MediaBox is [llx lly urx ury], passed as x, y, width, height; for example [10 20 605
    	// 862] gives a 595 by 842 rectangle at 10,20. Fractional coordinates are truncated by toInt.
    	PDFIArray mediaBox = (PDFIArray) page.getItem("MediaBox");
        return new Rectangle(PDFITools.toInt(mediaBox.get(0)),
                             PDFITools.toInt(mediaBox.get(1)),
                             PDFITools.toInt(mediaBox.get(2)) - PDFITools.toInt(mediaBox.get(0)),
                             PDFITools.toInt(mediaBox.get(3)) - PDFITools.toInt(mediaBox.get(1)));
    }
}
