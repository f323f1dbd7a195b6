/*
 * Declares paired start and end callbacks for a document, page sequences, pages and identifiers;
 * page callbacks receive FOP page-number properties.
 */
package com.briviza.fpc.progress;

import org.apache.fop.datatypes.PageNumberProperty;

public interface PDFRendererListener {

	void startDocument();
	void startPageSequence();
	void startPage(PageNumberProperty aPageNumber);
	void endPage(PageNumberProperty aPageNumber);
	void endPageSequence();
	void endDocument();
	
	void startId(String aId);
	void endId(String aId);
}
