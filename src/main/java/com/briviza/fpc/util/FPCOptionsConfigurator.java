package com.briviza.fpc.util;

import com.briviza.fpc.FPCDebugOptions;
import com.briviza.fpc.FPCOptions;
import com.briviza.fpc.exception.FPCException;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.cli.BasicParser;
import org.apache.commons.cli.CommandLine;
import org.apache.commons.cli.CommandLineParser;
import org.apache.commons.cli.HelpFormatter;
import org.apache.commons.cli.Option;
import org.apache.commons.cli.Options;
import org.apache.commons.cli.ParseException;

/**
 * Command-line options parser.
 */
public class FPCOptionsConfigurator {

    /**
     * Option identifier.
     */
    public static final String OPTION_IDS_DIR  = "idsdir";

    /**
     * Option identifier.
     */
    public static final String OPTION_TMP_FO_FILE = "tmpfo";

    /**
     * Option identifier.
     */
    public static final String OPTION_TMP_PDOM_FILE = "tmppdom";

    /**
     * Option identifier.
     */
    public static final String OPTION_TMP_XMLP_FILE = "tmpxmlp";

    /**
     * Option flag: the option is required.
     */
    protected static final short REQUIRED = 1;

    /**
     * Option flag: the option is optional.
     */
    protected static final short OPTIONAL = 2;

    /**
     * Option flag: the option takes an argument.
     */
    protected static final short WITH_ARG = 3;

    /**
     * Option flag: the option takes no argument.
     */
    protected static final short WITHOUT_ARG = 4;

    /**
     * The known options.
     */
    private Options               knownOptions;

    /**
     * Creates a new FPCOptionsConfigurator object.
     */
    public FPCOptionsConfigurator() {
        // Runs before any subclass constructor, so these base options are always known to the
        // parser first.
        this.addOption(OPTION_IDS_DIR, OPTIONAL, WITH_ARG, OPTION_IDS_DIR, "Directory for ids recording");
        this.addOption(OPTION_TMP_FO_FILE, OPTIONAL, WITH_ARG, OPTION_TMP_FO_FILE, "Intermediate fo file");
        this.addOption(OPTION_TMP_PDOM_FILE, OPTIONAL, WITH_ARG, OPTION_TMP_PDOM_FILE, "Intermediate pdom file");
        this.addOption(OPTION_TMP_XMLP_FILE, OPTIONAL, WITH_ARG, OPTION_TMP_XMLP_FILE,
                "Intermediate xml file with revisions processing");
    }

    /**
     * Adds an option to the acceptable options.
     *
     * @param aShortName
     *            The short name.
     * @param aRequired
     *            The required flag.
     * @param aHasArg
     *            The arg flag.
     * @param aArgName
     *            The name of the argument.
     * @param aDescription
     *            The description of the option.
     */
    protected void addOption(final String aShortName, final short aRequired, final short aHasArg,
            final String aArgName, final String aDescription) {
        final Option iOption = new Option(aShortName, aDescription);
        // The flag pairs share one short type, so a swapped argument (for example REQUIRED as
        // aHasArg) is rejected here, not ignored.
        if ((aHasArg == WITH_ARG) || (aHasArg == WITHOUT_ARG)) {
            if (aHasArg == WITH_ARG) {
                // Exactly one value per option; a repeated option yields only the first value
                // through getOptionValue.
                iOption.setArgs(1);
            } else {
                iOption.setArgs(0);
            }
        } else {
            throw new UnsupportedOperationException("Only WITH_ARG or WITHOUT_ARG");
        }

        // Only an option with a value needs a name for the usage text.
        if (iOption.hasArg() && (aArgName == null)) {
            throw new UnsupportedOperationException("Argument name required");
        }

        iOption.setArgName(aArgName);
        if ((aRequired == REQUIRED) || (aRequired == OPTIONAL)) {
            iOption.setRequired(aRequired == REQUIRED);
        } else {
            throw new UnsupportedOperationException("Only REQUIRED or OPTIONAL");
        }

        // Created lazily because this method runs from the constructor, before any field could be
        // set up.
        if (this.knownOptions == null) {
            this.knownOptions = new Options();
        }

        this.knownOptions.addOption(iOption);
    }

    /**
     * Parse a String command-line and returns a String array.
     *
     * @param aArgLine
     *            The command line.
     * @return The parsed argument list.
     */
    public static String[] parseArgs(final String aArgLine) {
        // Splits on spaces and tabs, with single or double quotes around one argument; quotes do
        // not nest and there are no escapes.
        int iPos = 0;
        final ArrayList<String> iArgs = new ArrayList<String>();
        while (iPos < aArgLine.length()) {
            final char iChar = aArgLine.charAt(iPos);
            if (iChar == '"') {
                final int iEnd = aArgLine.indexOf('"', iPos + 1);
                if (iEnd < 0) {
                    throw new IllegalStateException("Missing \" in [" + aArgLine + "]");
                }
                // Quotes are stripped: "a b" gives a b, and "" gives an empty argument.
                iArgs.add(aArgLine.substring(iPos + 1, iEnd));
                // The character after a closing quote starts a new argument even if it is not a
                // space, so "a"b gives a and b.
                iPos = iEnd + 1;
            } else if (iChar == '\'') {
                final int iEnd = aArgLine.indexOf('\'', iPos + 1);
                if (iEnd < 0) {
                    throw new IllegalStateException("Missing ' in [" + aArgLine + "]");
                }
                iArgs.add(aArgLine.substring(iPos + 1, iEnd));
                iPos = iEnd + 1;
            } else if ((iChar == ' ') || (iChar == '\t')) {
                iPos++;
            } else {
                // An unquoted word ends at a space or a tab: a\tb c gives "a", "b" and "c".
                int iEnd = iPos + 1;
                while (iEnd < aArgLine.length() && aArgLine.charAt(iEnd) != ' ' && aArgLine.charAt(iEnd) != '\t') {
                    iEnd++;
                }
                iArgs.add(aArgLine.substring(iPos, iEnd));
                // Skipping one past the space or tab is fine; more are skipped by the whitespace
                // branch.
                iPos = iEnd + 1;
            }
        }
        final String[] iArgsString = new String[iArgs.size()];
        iArgs.toArray(iArgsString);
        return iArgsString;
    }

    /**
     * Prints a usage statement for the application.
     */
    public void usage() {
        final HelpFormatter formatter = new HelpFormatter();
        // Prints to standard output under the name "fpc".
        formatter.printHelp("fpc", this.knownOptions);
    }

    /**
     * Processes the command line arguments and fills the given options. If the arguments cannot be parsed, the usage
     * is displayed and an exception is thrown.
     *
     * @param aCommandLineOptions
     *            The command line options
     * @param aOptions
     *            The Options to complete.
     * @throws FPCException
     *             The exception for options errors
     */
    public void parseArgs(final String[] aCommandLineOptions, final FPCOptions aOptions)
            throws FPCException {
        // BasicParser takes options as given, with no grouping of short options.
        final CommandLineParser parser = new BasicParser();
        try {
            final CommandLine line = parser.parse(this.knownOptions, aCommandLineOptions);

            this.setOptions(line, aOptions);
            return;
        } catch (final ParseException iExp) {
            // The usage is printed before the exception, so a caller sees the help even if it
            // catches the error.
            this.usage();
            throw new FPCException("Invalid options : " + iExp.getMessage());
        }
    }

    /**
     * Sets CommandLineOptions object with all relevant option values.
     *
     * @param aLine
     *            parsed command line
     * @param aOptions
     *            The Options object to which the values will be added
     */
    protected void setOptions(final CommandLine aLine, final FPCOptions aOptions) {

        // Only options that are present are applied, so values set before parsing survive.
        if (aLine.getOptionValue(OPTION_IDS_DIR) != null) {
            aOptions.setIdsRecordingDirectory(new File(aLine.getOptionValue(OPTION_IDS_DIR)));
        }
        if (aLine.getOptionValue(OPTION_TMP_FO_FILE) != null) {
            aOptions.setTmpFoFile(new File(aLine.getOptionValue(OPTION_TMP_FO_FILE)));
        }
        if (aLine.getOptionValue(OPTION_TMP_PDOM_FILE) != null) {
            aOptions.setTmpPDOMFile(new File(aLine.getOptionValue(OPTION_TMP_PDOM_FILE)));
        }
        // The cast assumes every options object is an FPCDebugOptions; any other FPCOptions throws
        // ClassCastException.
        if (aLine.getOptionValue(OPTION_TMP_XMLP_FILE) != null) {
            ((FPCDebugOptions) aOptions).setTmpXmlpFile(new File(aLine.getOptionValue(OPTION_TMP_XMLP_FILE)));
        }
    }
}
