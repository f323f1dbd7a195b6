package com.briviza.fpc.fo.marker;

import org.apache.fop.datatypes.PageNumberProperty;

/**
 * Defines the way to build the user defined value of a retrieve-marker from the marker values found for the current page.
 */
public interface FPCRetrieveMarkerInterface {
	
	/** This method is called (called once for each marker class ocurred in the page) by areas ocurred in current page/viewport and enabling the retrive-marker to regenerate its current value.
	 * The implementation of this method buils the concrete regenerated marker output from the list of preliminary values(contained in the aCurrentPageMarkerValues array)
	 * according to the prior/follow-segment policies and/or the terminate/restart constraints and the aCurrentPageMarkerValues array contains just the marker values (if any) to replace in the result document 
	 * Example: page has some marker values to replace: "A2"; regenerated value: "A1; <preceeding markers>; A2; A3..."*
     * @param aMarkerClass marker class: defined by the marker-assigning object
     * @param aPageNumber current page number formatted
     * @param aCurrentPageMarkerValues array of text values not included in the results so far for the current fo:retrieve-maker
     * @param aLastPrecedingMarkerValue most recent text value provided by a fo:retrieve-marker preceding the current one on the current page.
	 * @return regenerated marker for the current page
	 * @throws FPCRetrieveMarkerException : raised by any unhandled exception occurred during processing/parsing of marker
	 */
	public String getUserDefinedMarker (String aMarkerClass, PageNumberProperty aPageNumber, String[] aCurrentPageMarkerValues, String aLastPrecedingMarkerValue) throws FPCRetrieveMarkerException;
}
