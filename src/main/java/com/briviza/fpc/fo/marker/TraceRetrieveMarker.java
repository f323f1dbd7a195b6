package com.briviza.fpc.fo.marker;

import org.apache.fop.datatypes.PageNumberProperty;

/**
 * Concrete implementation of FPCRetrieveMarkerInterface (Prioring && Follow) to produce traces of the call to the regeneration method.
 */
public class TraceRetrieveMarker implements FPCRetrieveMarkerInterface {

	/**
	 * Build the string to separate different marker values inside class (marker1 ; marker2...)
	 * @return implementation of ";" separator (" ; ")
	 */
	public String getValuesSeparator() {
		return " ; ";
	}

	/** Most usual implementation to retrieve markers exploits all the page marker values received
	 * @see com.briviza.fpc.fo.marker.FPCRetrieveMarkerInterface#getUserDefinedMarker(java.lang.String, org.apache.fop.datatypes.PageNumberProperty, java.lang.String[], java.lang.String)
	 */
	public String getUserDefinedMarker(String aMarkerClass, PageNumberProperty aPageNumber, String[] aCurrentPageMarkerValues,
			String aLastPrecedingMarkerValue) {
		// Output is labelled for tracing, not for use as marker text. Example: prior "A1" and
		// values {"A2","A3"} give "LastPrecedingMarkerValue( A1 ) CurrentPageMarkerValues( A2 ; A3
		// )".
		StringBuffer iBuffer = new StringBuffer("");
		
		//append Prior marker if present
		if (aLastPrecedingMarkerValue != null) {	
			iBuffer.append("LastPrecedingMarkerValue( "+aLastPrecedingMarkerValue+" ) ");
		}
		
		iBuffer.append("CurrentPageMarkerValues( ");
		// A null or empty array still produces the "CurrentPageMarkerValues(  )" wrapper.
		if(aCurrentPageMarkerValues != null && aCurrentPageMarkerValues.length>0) {
			for (int i = 0; i < aCurrentPageMarkerValues.length; i++) {
				
				//append marker value
				if (i > 0) {
					iBuffer.append(getValuesSeparator());
				}
				iBuffer.append(aCurrentPageMarkerValues[i]);
			}
		}
		iBuffer.append(" )");
		
		return iBuffer.toString();
	}
}
