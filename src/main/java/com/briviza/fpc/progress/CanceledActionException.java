package com.briviza.fpc.progress;

/**
 * This exception is thrown by the FPCEngine when an action was canceled.
 */
public class CanceledActionException
	extends RuntimeException
{
	/**
	 * Unchecked, so a cancel can be thrown from deep inside layout or rendering code without every
	 * method in between declaring it.
	 */
	private static final long serialVersionUID = -4421146585711300048L;

	/**
	 * Default constructor.
	 */
	public CanceledActionException() {
		// Used when the caller has nothing to add beyond the exception type itself.
		super();
	}

	/**
	 * Constructor with message.
	 * @param aMessage message
	 */
	public CanceledActionException(final String aMessage) {
		super(aMessage);
	}

	/**
	 * Constructor with message and cause.
	 * @param aMessage message
	 * @param aCause cause
	 */
	public CanceledActionException(final String aMessage, final Throwable aCause) {
		super(aMessage, aCause);
	}

	/**
	 * Constructor with cause.
	 * @param aCause cause
	 */
	public CanceledActionException(final Throwable aCause) {
		super(aCause);
	}

}
