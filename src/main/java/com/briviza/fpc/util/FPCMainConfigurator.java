/*
 * Adds to the base command-line configurator the options FPCMain reads: an ids directory,
 * configuration, XML, XSL, FO and PDF file paths, and a version flag. The constructor registers
 * them after the base options, all optional, each taking one argument named like the option except
 * version. setOptions first lets the base class apply its options, then copies each value present
 * on the parsed line into the FPCMainOptions as a File, leaving fields untouched for absent
 * options.
 */
package com.briviza.fpc.util;

import com.briviza.fpc.FPCOptions;

import java.io.File;

import org.apache.commons.cli.CommandLine;

/**
 * Command-line options parser for FPCMain.
 */
public class FPCMainConfigurator
    extends FPCOptionsConfigurator {

    /**
     * Option identifier.
     */
    public static final String OPTION_IDS = "ids";
    /**
     * Option identifier.
     */
    public static final String OPTION_XCONF_FILE = "xconf";

    /**
     * Option identifier.
     */
    public static final String OPTION_XML_FILE = "xml";

    /**
     * Option identifier.
     */
    public static final String OPTION_XSL_FILE = "xsl";

    /**
     * Option identifier.
     */
    public static final String OPTION_FO_FILE = "fo";

    /**
     * Option identifier.
     */
    public static final String OPTION_PDF_FILE = "pdf";

    /**
     * Option identifier.
     */
    public static final String OPTION_VERSION = "version";

    /**
     * Creates a new FPCMainConfigurator object.
     */
    public FPCMainConfigurator() {
        // The base constructor registers idsdir, tmpfo, tmppdom and tmpxmlp first, so all options
        // share one Options collection.
        super();
        // Both -ids and the base -idsdir set the ids recording directory; when both are given,
        // -ids is applied later and wins.
        addOption(OPTION_IDS, OPTIONAL, WITH_ARG, OPTION_IDS, "Ids directory");
        addOption(OPTION_XCONF_FILE, OPTIONAL, WITH_ARG, OPTION_XCONF_FILE, "Configuration file");
        addOption(OPTION_XML_FILE, OPTIONAL, WITH_ARG, OPTION_XML_FILE, "XML file");
        addOption(OPTION_XSL_FILE, OPTIONAL, WITH_ARG, OPTION_XSL_FILE, "XSL file");
        addOption(OPTION_FO_FILE, OPTIONAL, WITH_ARG, OPTION_FO_FILE, "FO file");
        addOption(OPTION_PDF_FILE, OPTIONAL, WITH_ARG, OPTION_PDF_FILE, "PDF file");
        // Takes no argument, so -version is a bare flag read with hasOption below.
        addOption(OPTION_VERSION, OPTIONAL, WITHOUT_ARG, OPTION_VERSION, "Version");
    }

    /**
     * Sets CommandLineOptions object with all relevant option values.
     *
     * @param aLine
     *            parsed command line
     * @param aOptions
     *            The Options object to which the values will be added
     */
    @Override
    protected void setOptions(final CommandLine aLine, final FPCOptions aOptions) {
        // Base options are applied before these, which is what lets -ids override -idsdir.
        super.setOptions(aLine, aOptions);
        // The options handed to parseArgs must be FPCMainOptions; any other FPCOptions type fails
        // here with ClassCastException.
        final FPCMainOptions iMainOptions = (FPCMainOptions) aOptions;
        // getOptionValue returns null for an option missing from the line, which keeps the field's
        // current value.
        if (aLine.getOptionValue(OPTION_IDS) != null) {
            iMainOptions.setIdsRecordingDirectory(new File(aLine.getOptionValue(OPTION_IDS)));
        }
        if (aLine.getOptionValue(OPTION_XCONF_FILE) != null) {
            iMainOptions.setXconfFile(new File(aLine.getOptionValue(OPTION_XCONF_FILE)));
        }
        if (aLine.getOptionValue(OPTION_XML_FILE) != null) {
            iMainOptions.setXmlFile(new File(aLine.getOptionValue(OPTION_XML_FILE)));
        }
        if (aLine.getOptionValue(OPTION_XSL_FILE) != null) {
            iMainOptions.setXslFile(new File(aLine.getOptionValue(OPTION_XSL_FILE)));
        }
        if (aLine.getOptionValue(OPTION_FO_FILE) != null) {
            iMainOptions.setFoFile(new File(aLine.getOptionValue(OPTION_FO_FILE)));
        }
        if (aLine.getOptionValue(OPTION_PDF_FILE) != null) {
            iMainOptions.setPdfFile(new File(aLine.getOptionValue(OPTION_PDF_FILE)));
        }
        // A flag has no value to test, so presence alone sets version to true.
        if (aLine.hasOption(OPTION_VERSION)) {
            iMainOptions.setVersion(true);
        }
    }
}
