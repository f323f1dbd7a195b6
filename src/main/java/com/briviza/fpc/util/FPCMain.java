package com.briviza.fpc.util;

import com.briviza.fpc.FPCConfiguration;
import com.briviza.fpc.FPCEngine;

import java.io.FileOutputStream;
import java.io.OutputStream;

import javax.xml.transform.stream.StreamSource;

/**
 * Main class supporting directly XSL, FO and XML -> PDF conversions.
 */
public final class FPCMain {

    /** Private constructor, static class. */
    private FPCMain() {
    }

    /**
     * Create a new XML and XSL sources to PDF output transformation by applying the given commandline options when
     * <code>-xsl</code> and <code>-xml</code> source is given.</br> Or create a new Formatting object (FO) to PDF
     * output transformation by applying the given commandline options when <code>-fo</code> source is given. The
     * possible command-line options are:</br> <code>
     * Valid options are : <br/>
     * -idsdir &lt;directory&gt; : Directory for ids recording<br/>
     * -tmpfo &lt;file&gt; : Intermediate fo file<br/>
     * -tmppdom &lt;file&gt; : Intermediate pdom file<br/>
     * -tmpxmlp &lt;file&gt; : Intermediate xml file with revisions processing<br/>
     * -ids &lt;directory&gt; : Ids directory<br/>
     * -xconf &lt;file&gt; : Configuration file<br/>
     * -xml &lt;file&gt; : XML file<br/>
     * -xsl &lt;file&gt; : XSL file<br/>
     * -fo &lt;file&gt; : FO file<br/>
     * -pdf &lt;file&gt; : PDF file<br/>
     * -version : Version</code>
     *
     * @param aArgs
     *            A String array with all options.
     * @throws Exception
     *             If the options are invalid, the transformation fails or the output cannot be written
     */
    public static void main(final String[] aArgs) throws Exception {
        // Bad options print the usage and throw FPCException before any branch is taken.
        final FPCMainOptions iOptions = new FPCMainOptions(aArgs);
        // -version wins over every other option; nothing is converted when it is given.
        if (iOptions.getVersion()) {
            System.out.println(FPCEngine.getVersion());
        } else if (iOptions.getXmlFile() != null && iOptions.getXslFile() != null && iOptions.getPdfFile() != null) {
            // A missing -xconf passes null to the configuration.
            final FPCEngine iEngine = FPCEngine.newInstance(new FPCConfiguration(iOptions.getXconfFile()));
            // The PDF file is created before the transformation, so a failed run leaves a partial
            // or empty file behind.
            final OutputStream iPdf = new FileOutputStream(iOptions.getPdfFile());
            iEngine.transformAndRender(new StreamSource(iOptions.getXmlFile()), new StreamSource(iOptions.getXslFile()),
                    iPdf, iOptions);
            // Skipped if the transformation throws, leaving the stream open until the JVM exits.
            iPdf.close();
        } else if (iOptions.getFoFile() != null && iOptions.getPdfFile() != null) {
            final FPCEngine iEngine = FPCEngine.newInstance(new FPCConfiguration(iOptions.getXconfFile()));
            final OutputStream iPdf = new FileOutputStream(iOptions.getPdfFile());
            iEngine.render(new StreamSource(iOptions.getFoFile()), iPdf, iOptions);
            iPdf.close();
        } else {
            // Incomplete inputs (for example -xml without -xsl, or no -pdf) only print the usage,
            // and the process still exits normally.
            iOptions.usage();
        }
    }
}
