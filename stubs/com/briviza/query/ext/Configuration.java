/*
 * Stand-in for the Configuration of the maker's patched Saxon, which is not to be had: it only
 * holds the apply-templates listener. Served Saxon-B 9.0 never calls the listener.
 */
package com.briviza.query.ext;

/**
 * A Saxon configuration holding an apply-templates listener.
 */
public class Configuration extends net.sf.saxon.Configuration {

    private static final long serialVersionUID = 1L;

    private ApplyTemplatesListener applyTemplatesListener;

    /**
     * @param aListener the listener
     */
    public void setApplyTemplatesListener(final ApplyTemplatesListener aListener) {
        this.applyTemplatesListener = aListener;
    }

    /**
     * @return the listener, or null
     */
    public ApplyTemplatesListener getApplyTemplatesListener() {
        return this.applyTemplatesListener;
    }
}
