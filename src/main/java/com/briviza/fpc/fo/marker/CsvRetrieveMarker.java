package com.briviza.fpc.fo.marker;

import org.apache.fop.datatypes.PageNumberProperty;

/**
 * Concrete implementation of FPCRetrieveMarkerInterface (Prioring && Follow) to produce Columns-Separate-Values retrive-marker output: "<prior-marker> ; <follow-marker1> ; <follow-marker2> ;...."
 */
public class CsvRetrieveMarker implements FPCRetrieveMarkerInterface {

	/**
	 * Build the string to separate different marker values inside class (prior-marker ; follow-marker1...)
	 * @return implementation of ";" separator (" ; ")
	 */
	public String getValuesSeparator() {
		// Returns the text placed between successive values; getUserDefinedMarker calls it before
		// every value except the first.
		return " ; ";
	}

	/** Most usual implementation to retrieve markers exploits all the page marker values received
	 * @see com.briviza.fpc.fo.marker.FPCRetrieveMarkerInterface#getUserDefinedMarker(java.lang.String, org.apache.fop.datatypes.PageNumberProperty, java.lang.String[], java.lang.String)
	 */
	public String getUserDefinedMarker(String aMarkerClass, PageNumberProperty aPageNumber, String[] aCurrentPageMarkerValues,
			String aLastPrecedingMarkerValue) {
		// Result layout is prior value, then page values, all joined by the separator. Example:
		// prior "A1" and values {"A2","A3"} give "A1 ; A2 ; A3". With no prior and no values the
		// result is "".
		StringBuffer iBuffer = new StringBuffer("");
		
		//append Prior marker if present
		if (aLastPrecedingMarkerValue != null) {	
			iBuffer.append(aLastPrecedingMarkerValue);
		}
	
		
		//append all follow markers
		if(aCurrentPageMarkerValues != null && aCurrentPageMarkerValues.length>0) {
			for (int i = 0; i < aCurrentPageMarkerValues.length; i++) {
				
				//append marker value
				if (iBuffer.length() > 0) {
					iBuffer.append(getValuesSeparator());
				}
				// A null element is appended by StringBuffer as the text "null".
				iBuffer.append(aCurrentPageMarkerValues[i]);
			}
		}
		
		return iBuffer.toString();
	}
}
