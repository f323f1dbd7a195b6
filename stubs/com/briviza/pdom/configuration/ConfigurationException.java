/*
 * Stand-in for the maker's persistent DOM library (PDOM), which is not to be had: a small working
 * replacement of the members FPC calls.
 */
package com.briviza.pdom.configuration;

/**
 * A PDOM configuration is not valid.
 */
public class ConfigurationException extends Exception {

    private static final long serialVersionUID = 1L;

    /**
     * @param aMessage the message
     */
    public ConfigurationException(String aMessage) {
        super(aMessage);
    }
}
