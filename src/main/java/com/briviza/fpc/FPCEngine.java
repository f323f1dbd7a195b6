/*
 * Turns XML plus an XSL stylesheet into FO, FO into PDF through FOP, or XML straight into PDF, and
 * wraps the checked exceptions it catches in FPCException. Each entry point builds three things: a
 * Source (the plain stream, a PDOM-backed source or a preprocessed file when revision types are
 * configured), a Transformer (from Templates, or FPCRenderTransformer when there is no stylesheet)
 * and a Result (the FO stream or FOP's content handler). The Result is optionally routed through a
 * RevReceiver taken from the compiled stylesheet. The static initializer fixes the version and
 * installation path once per class load. Each instance holds only its FPCConfiguration.
 */
package com.briviza.fpc;

import com.briviza.fpc.exception.FPCException;
import com.briviza.fpc.logging.FPCEventProducer;
import com.briviza.fpc.util.FPCRenderTransformer;
import com.briviza.fpc.xsltransform.FPCPDOMSource;
import com.briviza.fpc.xsltransform.RevApplyTemplatesImpl;
import com.briviza.fpc.xsltransform.RevReceiver;
import com.briviza.fpc.xsltransform.XmlRevPreProcessor;
import com.briviza.query.ext.Configuration;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URISyntaxException;
import java.util.Properties;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.TransformerFactoryConfigurationError;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.sax.SAXSource;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import net.sf.saxon.PreparedStylesheet;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.fop.apps.FOPException;
import org.apache.fop.apps.Fop;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.events.EventListener;
import org.xml.sax.SAXException;

/**
 * Engine for FPC transformation and/or rendering.
 */
public final class FPCEngine {

    /**
     * The version.properties file.
     */
    public static final String VERSION_PROPERTIES_FILE = "version.properties";

    /**
     * The FPC version property key.
     */
    public static final String APPLICATION_VERSION_PROPERTY = "application.version";

    private static Log log = LogFactory.getLog(FPCEngine.class);

    /**
     * The FPC Version
     */
    private static final String FPC_VERSION;
    /**
     * The fpc installation path
     */
    private static final String FPC_PATH;

    static {
        // The installation path is the resource URL cut just before the package path, e.g.
        // "jar:file:/x/fpc.jar!/com/briviza/fpc/version.properties" gives "jar:file:/x/fpc.jar!/".
        // Class loading fails if version.properties is absent from the package.
        String iPath = FPCEngine.class.getResource(VERSION_PROPERTIES_FILE).toString();
        // Turns the package name into its resource-path form, e.g. "com.briviza.fpc" becomes
        // "com/briviza/fpc"; the regex "\\." matches a literal dot.
        String iPackage = FPCEngine.class.getPackage().getName();
        iPackage = iPackage.replaceAll("\\.", "/");
        // If the package path does not occur in the URL, indexOf gives -1 and substring throws, so
        // class loading fails.
        FPC_PATH = iPath.substring(0, iPath.indexOf(iPackage));
        try {
            Properties iFpcProperties = new Properties();
            InputStream iStream = FPCEngine.class.getResourceAsStream(VERSION_PROPERTIES_FILE);
            try {
                iFpcProperties.load(iStream);
            } finally {
                // Closes the stream even when load fails.
                iStream.close();
            }
            // Null when the key is absent, and getVersion then returns null.
            FPC_VERSION = iFpcProperties.getProperty(APPLICATION_VERSION_PROPERTY);
        } catch (IOException iExc) {
            // A static initializer cannot throw checked exceptions, so the failure surfaces as an
            // ExceptionInInitializerError when the class is first used.
            throw new RuntimeException("Error during '" + VERSION_PROPERTIES_FILE + "' loading", iExc);
        }
        log.info("FPC installation path : " + getInstallationPath());
        log.info("FPC version : " + getVersion());
    }

    /**
     * Set once by the constructor and never null afterwards.
     */
    private FPCConfiguration engineConfiguration = null;

    /**
     * A null configuration is replaced by a default FPCConfiguration.
     */
    private FPCEngine(final FPCConfiguration aFPCConfiguration) {
        if (aFPCConfiguration == null) {
            this.engineConfiguration = new FPCConfiguration();
        } else {
            this.engineConfiguration = aFPCConfiguration;
        }
    }

    public static FPCEngine newInstance(final FPCConfiguration aFPCConfiguration) throws FPCException {
        return new FPCEngine(aFPCConfiguration);
    }

    public static final String getVersion() {
        return FPC_VERSION;
    }

    public static final String getInstallationPath() {
        return FPC_PATH;
    }

    public FPCConfiguration getFPCConfiguration() {
        return this.engineConfiguration;
    }

    public void transform(final StreamSource aXMLStream, final StreamSource aXSLStream,
                          final StreamResult aFOStream, final FPCOptions aOptions) throws FPCException {
        // Compiles the stylesheet on every call; to reuse it across documents, call
        // createXslTemplates once and use the Templates overload.
        Templates iTemplates = createXslTemplates(aXSLStream, aOptions);
        transform(aXMLStream, iTemplates, aFOStream, aOptions);
    }

    public void transform(final StreamSource aXMLStream, final Templates aXSLTemplates,
                          final StreamResult aFOStream, final FPCOptions aOptions) throws FPCException {
        try {
            // Checked before the XML source is built, so no PDOM source is opened for a call that
            // cannot write output.
            if (aFOStream == null) {
                throw new FPCException("StreamResult for FO file has not been set");
            }
            // Non-null only when the templates are a Saxon PreparedStylesheet whose configuration
            // carries a RevApplyTemplatesImpl; the FO then flows through that receiver to
            // aFOStream.
            RevReceiver iRevReceiver = getRevReceiver(aXSLTemplates);
            Source iXmlSource = createXmlSource(aXMLStream, aOptions);
            Transformer iTransformer = createXslTransformer(aXSLTemplates, aOptions);
            Result iFoResult = createFoResult(iRevReceiver, aFOStream, aOptions);
            // The receiver must be closed before the PDOM so its end of document is written while
            // the source is still open; the PDOM is closed when the transform throws too.
            try {
                iTransformer.transform(iXmlSource, iFoResult);
                closeReceiver(iRevReceiver);
            } finally {
                closePDOM(iXmlSource);
            }
        } catch (TransformerException iExc) {
            // error always throws, so this method returns normally only after a successful
            // transform.
            error(iExc);
        } catch (SAXException iExc) {
            error(iExc);
        } catch (ParserConfigurationException iExc) {
            error(iExc);
        } catch (IOException iExc) {
            error(iExc);
        } catch (URISyntaxException iExc) {
            error(iExc);
        }
    }

    public void render(final StreamSource aFOStream, final OutputStream aOutStream, final FPCOptions aOptions)
            throws FPCException {
        try {
            // Null templates select FPCRenderTransformer, which feeds the FO source into FOP
            // without any stylesheet.
            Transformer iTransformer = createXslTransformer(null, aOptions);
            Result iPDFResult = createPdfResult(null, aOutStream, aOptions);
            iTransformer.transform(aFOStream, iPDFResult);
            closeReceiver(null);
        } catch (FOPException iExc) {
            error(iExc);
        } catch (SAXException iExc) {
            error(iExc);
        } catch (IOException iExc) {
            error(iExc);
        } catch (TransformerException iExc) {
            error(iExc);
        }
    }

    public void transformAndRender(final StreamSource aXMLStream, final StreamSource aXSLStream, final OutputStream aOutStream,
                                   final FPCOptions aOptions) throws FPCException {
        Templates iTemplates = createXslTemplates(aXSLStream, aOptions);
        transformAndRender(aXMLStream, iTemplates, aOutStream, aOptions);
    }

    public void transformAndRender(final StreamSource aXMLStream, final Templates aXSLTemplates, final OutputStream aOutStream,
                                   final FPCOptions aOptions) throws FPCException {
        try {
            // With a temporary FO file the work runs in two passes: transform writes the FO to
            // that file, then render reads it back. Otherwise a single pass streams the transform
            // output straight into FOP.
            if (aOptions != null && aOptions.getTmpFoFile() != null) {
                StreamResult iFOResult = new StreamResult(aOptions.getTmpFoFile());
                transform(aXMLStream, aXSLTemplates, iFOResult, aOptions);
                log.info("Intermediate FO file is: " + aOptions.getTmpFoFile().getAbsolutePath());
                StreamSource iFOSource = new StreamSource(aOptions.getTmpFoFile());
                render(iFOSource, aOutStream, aOptions);
            } else {
                RevReceiver iRevReceiver = getRevReceiver(aXSLTemplates);
                Source iXmlSource = createXmlSource(aXMLStream, aOptions);
                Transformer iTransformer = createXslTransformer(aXSLTemplates, aOptions);
                // Fails with IOException here if aOutStream is null, before any transform runs.
                Result iPDFResult = createPdfResult(iRevReceiver, aOutStream, aOptions);
                try {
                    // As in transform, the receiver gets its end of document before the PDOM
                    // source is closed.
                    iTransformer.transform(iXmlSource, iPDFResult);
                    closeReceiver(iRevReceiver);
                } finally {
                    closePDOM(iXmlSource);
                }
            }
        } catch (FOPException iExc) {
            error(iExc);
        } catch (SAXException iExc) {
            error(iExc);
        } catch (IOException iExc) {
            error(iExc);
        } catch (TransformerException iExc) {
            error(iExc);
        } catch (ParserConfigurationException iExc) {
            error(iExc);
        }

    }

    /**
     * Without revision types the stream is used as it is. With them, a tmpPDOMFile takes
     * precedence; otherwise FPCDebugOptions with an XMLP file makes the whole document be
     * preprocessed to that file and read back. If neither is set, FileNotFoundException is thrown,
     * which callers wrap in FPCException.
     */
    private Source createXmlSource(final StreamSource aXMLStream, final FPCOptions aOptions)
            throws SAXException, ParserConfigurationException, IOException, FPCException {
        Source iXmlSource;
        if (engineConfiguration.getRevisionTypes() == null) {
            iXmlSource = aXMLStream;
        } else {
            if (aOptions != null && aOptions.getTmpPDOMFile() != null) {
                iXmlSource = FPCPDOMSource.createPDOMSource(aXMLStream, aOptions.getTmpPDOMFile(),
                        engineConfiguration);
            } else if (aOptions instanceof FPCDebugOptions && ((FPCDebugOptions) aOptions).getTmpXmlpFile() != null) {
                XmlRevPreProcessor iXmlReader = new XmlRevPreProcessor(engineConfiguration.getRevisionTypes());
                iXmlReader.setXMLPOutputStream(((FPCDebugOptions) aOptions).getTmpXmlpFile());
                // Converts the StreamSource into the SAX InputSource the preprocessor parses.
                iXmlReader.parse(SAXSource.sourceToInputSource(aXMLStream));
                log.info("Intermediate XML file with revisions processing is: "
                        + ((FPCDebugOptions) aOptions).getTmpXmlpFile().getAbsolutePath());
                // The preprocessed file, not the original stream, becomes the transform input.
                iXmlSource = new StreamSource(((FPCDebugOptions) aOptions).getTmpXmlpFile());
            } else {
                throw new FileNotFoundException(
                        "Missing PDOM file in options (is needed when FPCEngine is configured for revisions)");
            }
        }
        return iXmlSource;
    }

    /**
     * A new Transformer is made per call, since Transformer instances hold per-run state.
     */
    private Transformer createXslTransformer(final Templates aXSLSource, final FPCOptions aOptions)
            throws TransformerException, FPCException {
        Transformer iTransformer;
        if (aXSLSource == null) {
            iTransformer = new FPCRenderTransformer();
        } else {
            checkCompatibleXSL(aXSLSource, aOptions);
            iTransformer = aXSLSource.newTransformer();
        }
        // Warnings and errors are only logged; fatal errors are rethrown and end the transform.
        iTransformer.setErrorListener(new FPCErrorListener());
        return iTransformer;
    }

    /**
     * A null source gives null templates, which the transform methods then treat as a render-only
     * run. Without revision types the stylesheet is compiled by the default JAXP factory; with
     * them, it is compiled through a RevReceiver built from those types. Failures are wrapped by
     * error, which always throws, so a failure never reaches the return.
     */
    public Templates createXslTemplates(final StreamSource aXSLSource, final FPCOptions aOptions) throws FPCException {
        Templates iTemplates = null;
        try {
            if (aXSLSource == null) {
                iTemplates = null;
            } else {
                if (engineConfiguration.getRevisionTypes() == null) {
                    iTemplates = TransformerFactory.newInstance().newTemplates(aXSLSource);
                    // Guards against a factory that returns null instead of throwing.
                    if (iTemplates == null) {
                        throw new TransformerException("Invalid XSL source");
                    }
                } else {
                    RevReceiver iFoRevReceiver = new RevReceiver(engineConfiguration.getRevisionTypes());
                    iTemplates = iFoRevReceiver.newRevTemplates(aXSLSource);
                }
            }
        } catch (TransformerConfigurationException iExc) {
            error(iExc);
        } catch (TransformerFactoryConfigurationError iExc) {
            error(iExc);
        } catch (TransformerException iExc) {
            error(iExc);
        }
        return iTemplates;
    }

    private void checkCompatibleXSL(final Templates aXSLSource, final FPCOptions aOptions)
            throws FPCException {
    }

    /**
     * Without a receiver the FO stream itself is the Result; with one, the receiver is pointed at
     * the stream and returned, so the transformer writes into the receiver.
     */
    private Result createFoResult(final RevReceiver aRevReceiver, final StreamResult aFoStream,
                                  final FPCOptions aOptions) throws FileNotFoundException, URISyntaxException {
        Result iFoResult = null;
        if (aRevReceiver == null) {
            iFoResult = aFoStream;
        } else {
            aRevReceiver.setStreamResult(aFoStream);
            iFoResult = aRevReceiver;
        }
        return iFoResult;
    }

    private Result createPdfResult(final RevReceiver aRevReceiver, final OutputStream aOutStream, final FPCOptions aOptions)
            throws SAXException, IOException {
        // Checked before any FOP objects are created.
        if (aOutStream == null) {
            throw new IOException("OutputStream for PDF file has not been set");
        }
        FopFactory iFopFactory = engineConfiguration.getFopFactory();
        // A fresh user agent per call keeps listeners and PDF info from one run from leaking into
        // another.
        FPCUserAgent iUserAgent = new FPCUserAgent(iFopFactory);
        iUserAgent.setFPCConfiguration(engineConfiguration);
        if (aOptions != null) {
            iUserAgent.setFPCPdfRendererListener(aOptions.getPdfRendererListener());
            iUserAgent.setFPCProgressActionListener(aOptions.getProgressActionListener());
            // FPCOptions.getPdfInfo creates an empty FPCPDFInfo on first call, so a non-null
            // object is passed here.
            iUserAgent.setFPCPDFInfo(aOptions.getPdfInfo());
            // hasEventListeners also covers a list that was never created.
            if (aOptions.hasEventListeners()) {
                for (EventListener iEventListener : aOptions.getEventListeners()) {
                    iUserAgent.getEventBroadcaster().addEventListener(iEventListener);
                    // Each listener is registered and then reported through an event that marks it
                    // as not fully supported.
                    FPCEventProducer.Provider.get(iUserAgent.getEventBroadcaster()).notFullySupportedEventListener(
                            iEventListener);
                }
            }
        }
        // The FPC renderer records the ids into this directory.
        if (aOptions != null && aOptions.getIdsRecordingDirectory() != null) {
            iUserAgent.setIdsRecordingDirectory(aOptions.getIdsRecordingDirectory());
        }
        // The PDF is written to aOutStream as FOP consumes SAX events from its default handler.
        Fop iFop = iFopFactory.newFop("application/pdf", iUserAgent, aOutStream);
        Result iPDFResult = null;
        if (aRevReceiver == null) {
            // Without a receiver, the transformer feeds FOP's handler directly; otherwise the
            // receiver forwards to it.
            iPDFResult = new SAXResult(iFop.getDefaultHandler());
        } else {
            aRevReceiver.setUnderlyingContentHandler(iFop.getDefaultHandler());
            iPDFResult = aRevReceiver;
        }
        return iPDFResult;
    }

    /**
     * Always throws, keeping the original throwable as the cause.
     */
    private void error(final Throwable aExc) throws FPCException {
        throw new FPCException(aExc);
    }

    /**
     * Only PDOM-backed sources hold something that must be closed; stream sources are left alone.
     */
    private void closePDOM(final Source aXMLSource) {
        if (aXMLSource instanceof FPCPDOMSource) {
            ((FPCPDOMSource) aXMLSource).getPDOM().close();
        }
    }

    /**
     * Sends the end of document to the receiver and wraps any failure; a null receiver is a no-op.
     */
    private void closeReceiver(final RevReceiver aRevReceiver) throws FPCException {
        if (aRevReceiver != null) {
            try {
                aRevReceiver.endDocument();
            } catch (Exception iExc) {
                throw new FPCException(iExc);
            }
        }
    }

    /**
     * Walks from the Saxon PreparedStylesheet to its Configuration, which must be the query.ext
     * subtype, and from there to its apply-templates listener. Any other Templates, including
     * null, gives null, which means the output gets no revision processing.
     */
    private RevReceiver getRevReceiver(final Templates aXSLTemplates) {
        if (aXSLTemplates instanceof PreparedStylesheet) {
            if (((PreparedStylesheet) aXSLTemplates).getConfiguration() instanceof Configuration) {
                Object iApplyTemplateListener = ((Configuration) ((PreparedStylesheet) aXSLTemplates).getConfiguration())
                        .getApplyTemplatesListener();
                if (iApplyTemplateListener != null && iApplyTemplateListener instanceof RevApplyTemplatesImpl) {
                    return ((RevApplyTemplatesImpl) iApplyTemplateListener).getRevReceiver();
                }
            }
        }
        return null;
    }

}
