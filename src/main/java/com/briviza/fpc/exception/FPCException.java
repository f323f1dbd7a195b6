package com.briviza.fpc.exception;

/**
 * Exception pour la bibliothèque FPC<br/>
 */
public class FPCException
        extends Exception
{

    /**
     * Fixed serial version so serialized instances stay compatible across builds of this class.
     */
    private static final long serialVersionUID = -1138744832748326771L;

    /**
     * D&ecirc;fault constructor.
     */
    public FPCException()
    {
        // empty
    }

    /**
     * Create an throwable.
     * 
     * @param aMessage Message linked to this throwable.
     */
    public FPCException(String aMessage)
    {
        // The message is kept by the Exception base class; this class adds no state of its own.
        super(aMessage);
    }

    /**
     * Create an throwable.
     * 
     * @param aMessage Message linked to this throwable.
     * @param aCause Cause linked to this throwable.
     */
    public FPCException(String aMessage, Throwable aCause)
    {
        super(aMessage, aCause);
    }

    /**
     * Create an throwable.
     * 
     * @param aCause Cause linked to this throwable.
     */
    public FPCException(Throwable aCause)
    {
        // The detail message is derived from the cause by the Exception base class.
        super(aCause);
    }
}
