package com.briviza.jillus.toolkit.pdf;

import com.briviza.jillus.toolkit.pdf.base.PDFIArray;
import com.briviza.jillus.toolkit.pdf.base.PDFIDictionary;
import com.briviza.jillus.toolkit.pdf.base.PDFINumber;
import com.briviza.jillus.toolkit.pdf.base.PDFIStream;

import java.awt.Rectangle;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * A toolkit class with different tools for PDFI
 */
public final class PDFITools
{
    private static Log log = LogFactory.getLog(PDFITools.class);

    /**
     * Returns the page format representing the page of the PDF
     * document. Typically used by the printers.
     */
    public static PageFormat getPageFormat(PDFIDocument pdfidoc, int selectedPage)
    {
        PDFIPage page = PDFITools.getPage(pdfidoc, selectedPage);
        Rectangle rectangle = page.getMediaBox();
        PageFormat pageFormat = new PageFormat();
        // A square box counts as landscape.
        if (rectangle.getHeight() > rectangle.getWidth())
        {
            pageFormat.setOrientation(PageFormat.PORTRAIT);
        }
        else
        {
            pageFormat.setOrientation(PageFormat.LANDSCAPE);
            // The Paper is described upright and the orientation turns it.
            rectangle.setSize(rectangle.height, rectangle.width);
        }
        Paper paper = new Paper();
        // Media box units go into the Paper unchanged, with the whole page imageable and no
        // margins.
        paper.setSize(rectangle.getWidth(), rectangle.getHeight());
        paper.setImageableArea(0, 0, rectangle.getWidth(), rectangle.getHeight());
        pageFormat.setPaper(paper);
        return pageFormat;
    }

    /**
     * Get the page with the given number.
     * Uses the Root, the Pages, Kids structure.
     * 
     * @param pdfidoc  The document.
     * @param selectedPage The page in the PDF order.
     * @return the page object.
     */
    public static PDFIPage getPage(PDFIDocument pdfidoc, int selectedPage)
    {
        PDFIDictionary root = (PDFIDictionary) pdfidoc.getTrailer().getDictionary().getItem("Root");
        PDFIDictionary pages = (PDFIDictionary) root.getItem("Pages");
        PDFIDictionary pageDict = pages;
        int pageIndex = selectedPage;
        // Walks down the page tree: a kid with Kids is a Pages node holding Count pages, any other
        // kid is one page.
        while (pageDict.getItem("Kids") != null)
        {
            PDFIArray kids = (PDFIArray)pageDict.getItem("Kids");
            for (int kid = 0; ; kid++)
            {
                pageDict = (PDFIDictionary)((PDFIIndirectObject)kids.get(kid)).getObject();
                int count = pageDict.getItem("Kids") == null ? 1 : toInt(pageDict.getItem("Count"));
                if (pageIndex < count)
                {
                    break;
                }
                pageIndex -= count;
            }
        }
        
        return new PDFIPage(pageDict);
    }

    /**
     * Returns the number of pages in the given document.
     * 
     * @param pddoc The document.
     * 
     * @return  The numberOfPages value
     */
	public static int getNumberOfPages(PDFIDocument pddoc) 
	{
        PDFIDictionary root = (PDFIDictionary) pddoc.getTrailer().getDictionary().getItem("Root");
        PDFIDictionary pages = (PDFIDictionary) root.getItem("Pages");
        PDFINumber nbPages = (PDFINumber) pages.getItem("Count");
        // Count is the page total recorded in the root Pages node, not a count of kids.
        return nbPages.getValue().intValue();
	}

    public static InputStream getFilteredStream(PDFIStream originalStream)
        throws IOException
    {
       // Despite the name, returns the stream's getUnfilteredStream result.
       return originalStream.getUnfilteredStream();
    }

    /**
     * Gives the value behind the object as an int. The object must be a PDFINumber of course.
     * @param pdfiObject a number.
     */
    public static int toInt(Object pdfiObject)
    {
        // Any other type, including a number stored in a different form, is rejected; a null
        // argument throws NullPointerException when the message is built.
        if (!(pdfiObject instanceof PDFINumber))
        {
            throw new NumberFormatException("Unexpected type: "+pdfiObject.getClass().getName()+". Must be PDFINumber.");
        }
        // intValue truncates fractions toward zero, for example 6.75 gives 6.
        return ((PDFINumber)pdfiObject).getValue().intValue();
    }

    /**
     * Static helpers only; not instantiable.
     */
    private PDFITools(){}
}
