package com.briviza.fpc.fo.marker;

/**
 * Exception raised when an error occurred during regeneration of a retrieve-marker value
 * */
public class FPCRetrieveMarkerException extends Exception  
{
	/**
	 * Auto generated
	 */
	private static final long serialVersionUID = -5476195900852491477L;

	/**
	 * Keeps the underlying failure as the cause so its stack trace is not lost.
	 */
	public FPCRetrieveMarkerException(String message, Throwable cause)
	{
		super(message, cause);
	}

	public FPCRetrieveMarkerException(String message)
	{
		super(message);
	}

	public FPCRetrieveMarkerException()
	{
		super();
	}

	public FPCRetrieveMarkerException(Throwable cause)
	{
		super(cause);
	}
}
