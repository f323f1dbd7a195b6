/*
 * Receives XSL transformation diagnostics: warnings and recoverable errors are logged, and fatal
 * errors are rethrown so the transform stops.
 */
package com.briviza.fpc;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.TransformerException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * FPC XSL transformation errors Listener.
 */
public final class FPCErrorListener implements ErrorListener {

    private static Log log = LogFactory.getLog(FPCErrorListener.class);

    /**
     * @see javax.xml.transform.ErrorListener#warning(javax.xml.transform.TransformerException)
     */
    @Override
    public void warning(TransformerException aExc) {
        // Logging only; the transform continues.
        log.warn(aExc.toString());
    }

    /**
     * @see javax.xml.transform.ErrorListener#error(javax.xml.transform.TransformerException)
     */
    @Override
    public void error(TransformerException aExc) {
        // Recoverable errors are also only logged, so output may still be produced.
        log.error(aExc.toString());
    }

    /**
     * @see javax.xml.transform.ErrorListener#fatalError(javax.xml.transform.TransformerException)
     */
    @Override
    public void fatalError(TransformerException aExc) throws TransformerException {
        // Rethrowing ends the transform, and FPCEngine wraps the exception in FPCException.
        throw aExc;
    }
}
