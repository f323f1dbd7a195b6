package com.briviza.fpc.util;

import com.briviza.fpc.FPCDebugOptions;
import com.briviza.fpc.exception.FPCException;

import java.io.File;

/**
 * Options of FPCMain, filled from the command line.
 */
public class FPCMainOptions
    extends FPCDebugOptions {

    /**
     * All files stay null until given on the command line; FPCMain checks which ones are non-null
     * to choose XML+XSL or FO mode.
     */
    private File    xconfFile;
    private File    xmlFile;
    private File    xslFile;
    private File    foFile;
    private File    pdfFile;
    /**
     * True only when -version was given; FPCMain then prints the version and skips conversion.
     */
    private boolean version;

    /**
     * Creates a new FPCMainOptions object.
     */
    public FPCMainOptions() {
    }

    /**
     * Utility constructor
     *
     * @see #FPCMainOptions(String[])
     * @param aOptions
     *            command-line string
     * @throws FPCException
     *             The exception for options errors.
     */
    public FPCMainOptions(final String aOptions) throws FPCException {
        // The single string is split and parsed by the superclass, which in turn uses getParser().
        super(aOptions);
    }

    /**
     * Creates a new FPCMainOptions object.
     *
     * @param aOptions
     *            The options to decode
     * @throws FPCException
     *             The exception for options errors
     */
    public FPCMainOptions(final String[] aOptions) throws FPCException {
        super(aOptions);
    }

    /**
     * Returns the parser used for the command line options.
     *
     */
    @Override
    protected FPCOptionsConfigurator getParser() {
        // Created lazily, because the superclass constructor may ask for the parser before this
        // subclass's fields are set.
        if (this.parser == null) {
            // Must stay FPCMainConfigurator; its setOptions casts the options back to
            // FPCMainOptions.
            this.parser = new FPCMainConfigurator();
        }
        return this.parser;
    }

    /**
     * @return the foFile
     */
    public File getFoFile() {
        return this.foFile;
    }

    /**
     * @param aFoFile
     *            the foFile to set
     */
    public void setFoFile(final File aFoFile) {
        this.foFile = aFoFile;
    }

    /**
     * @return the pdfFile
     */
    public File getPdfFile() {
        return this.pdfFile;
    }

    /**
     * @param aPdfFile
     *            the pdfFile to set
     */
    public void setPdfFile(final File aPdfFile) {
        this.pdfFile = aPdfFile;
    }

    /**
     * @return the xconfFile
     */
    public File getXconfFile() {
        return this.xconfFile;
    }

    /**
     * @param aXconfFile
     *            the xconfFile to set
     */
    public void setXconfFile(final File aXconfFile) {
        this.xconfFile = aXconfFile;
    }

    /**
     * @return the xmlFile
     */
    public File getXmlFile() {
        return this.xmlFile;
    }

    /**
     * @param aXmlFile
     *            the xmlFile to set
     */
    public void setXmlFile(final File aXmlFile) {
        this.xmlFile = aXmlFile;
    }

    /**
     * @return the xslFile
     */
    public File getXslFile() {
        return this.xslFile;
    }

    /**
     * @param aXslFile
     *            the xslFile to set
     */
    public void setXslFile(final File aXslFile) {
        this.xslFile = aXslFile;
    }

    /**
     * @param aVersion
     *            the version to set
     */
    public void setVersion(final boolean aVersion) {
        this.version = aVersion;
    }

    /**
     * @return the version
     */
    public boolean getVersion() {
        // Named getVersion and not isVersion, and FPCMain calls it under that name.
        return this.version;
    }
}
