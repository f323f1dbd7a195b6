package com.briviza.fpc.util;

import com.sun.org.apache.xerces.internal.parsers.SAXParser;

import java.io.IOException;
import java.util.Properties;

import javax.xml.transform.ErrorListener;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXResult;
import javax.xml.transform.stream.StreamSource;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

/**
 * This class implement a simple TrAX transformer between an XSL Formatting Object (FO) source and a PDF target using
 * the default FOP PDF renderer.
 */
public class FPCRenderTransformer
    extends Transformer {

    /**
     * See getErrorListener()
     */
    private ErrorListener errorListener;

    /**
     * Ignored.
     */
    @Override
    public void clearParameters() {
    }

    /**
     * Returns the error listener.
     */
    @Override
    public ErrorListener getErrorListener() {
        // Stored only; the transform never reports to it, so errors reach the caller as a
        // TransformerException.
        return this.errorListener;
    }

    /**
     * Always return null.
     */
    @Override
    public Properties getOutputProperties() {
        // Output properties are not supported; the parser only feeds SAX events to the handler.
        return null;
    }

    /**
     * Always return null.
     */
    @Override
    public String getOutputProperty(final String aName) {
        return null;
    }

    /**
     * Always return null.
     */
    @Override
    public Object getParameter(final String aName) {
        return null;
    }

    /**
     * Always return null.
     */
    @Override
    public URIResolver getURIResolver() {
        return null;
    }

    /**
     * See getErrorListener()
     */
    @Override
    public void setErrorListener(final ErrorListener aListener) {
        this.errorListener = aListener;
    }

    /**
     * Ignored.
     */
    @Override
    public void setOutputProperties(final Properties aOutformat) {
    }

    /**
     * Ignored.
     */
    @Override
    public void setOutputProperty(final String aName, final String aValue) {
    }

    /**
     * Ignored.
     */
    @Override
    public void setParameter(final String aName, final Object aValue) {
    }

    /**
     * Ignored.
     */
    @Override
    public void setURIResolver(final URIResolver aResolver) {
    }

    /**
     * @see javax.xml.transform.Transformer#transform(javax.xml.transform.Source, javax.xml.transform.Result)
     */
    @Override
    public void transform(final Source aSource, final Result aOutputTarget) throws TransformerException {

        try {
            // The target must be a SAXResult whose handler is a DefaultHandler; any other target
            // throws ClassCastException, which is not wrapped.
            final DefaultHandler iFOPHandler = (DefaultHandler) ((SAXResult) aOutputTarget).getHandler();

            // Uses the JDK internal Xerces parser directly, not a JAXP factory, so it depends on
            // that class being present and open to the code.
            final XMLReader iXmlParser = new SAXParser();
            // Do not resolve external entities of the source document
            iXmlParser.setFeature("http://xml.org/sax/features/external-general-entities", false);
            // Turning off parameter entities as well stops external DTD subsets from pulling in
            // extra content.
            iXmlParser.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            // Only content events go to the handler; DTD and error events use the parser's
            // defaults.
            iXmlParser.setContentHandler(iFOPHandler);

            iXmlParser.parse(this.sourceToInputSource(aSource));
        } catch (final IOException iExc) {
            // Both I/O and SAX failures are wrapped, so callers catch only TransformerException.
            throw new TransformerException(iExc);
        } catch (final SAXException iExc) {
            throw new TransformerException(iExc);
        }
    }

    /**
     * Convert a Javax Source object into a SAX InputSource.
     *
     * @param aSource
     *            Source object to convert
     * @return InputSource Input source object
     * @throws IOException
     *             error
     */
    private InputSource sourceToInputSource(final Source aSource) throws IOException {
        if (aSource instanceof StreamSource) {
            final StreamSource iStreamSource = (StreamSource) aSource;
            // The system id is kept so relative references can be resolved and errors can name the
            // source.
            final InputSource iInputSource = new InputSource(iStreamSource.getSystemId());
            // Both streams are copied; when both are set, SAX reads the character stream first,
            // and when neither is set it opens the system id.
            iInputSource.setCharacterStream(iStreamSource.getReader());
            iInputSource.setByteStream(iStreamSource.getInputStream());
            return iInputSource;
        }
        // Thrown as ClassCastException, outside the checked exception that transform declares.
        throw new ClassCastException("Unsupported Source type (only StreamSource): " + aSource.getClass().getName());
    }
}
