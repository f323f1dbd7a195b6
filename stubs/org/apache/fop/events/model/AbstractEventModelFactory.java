/*
 * Stand-in for org.apache.fop.events.model.AbstractEventModelFactory, a class of earlier Apache FOP
 * releases that FOP 1.0 no longer has: loads an event model from a resource beside a class.
 */
package org.apache.fop.events.model;

import java.io.InputStream;
import java.util.MissingResourceException;

import javax.xml.transform.TransformerException;
import javax.xml.transform.stream.StreamSource;

import org.apache.commons.io.IOUtils;

/**
 * Base class of the factories giving the event model of a package.
 */
public abstract class AbstractEventModelFactory {

    /**
     * @return the event model
     */
    public abstract EventModel createEventModel();

    /**
     * Loads an event model from a resource beside a class.
     * @param aResourceBaseClass the class the resource stands beside
     * @param aResourceName the resource name, e.g. "event-model.xml"
     * @return the event model
     */
    protected EventModel loadModel(final Class aResourceBaseClass, final String aResourceName) {
        InputStream iIn = aResourceBaseClass.getResourceAsStream(aResourceName);
        if (iIn == null) {
            throw new MissingResourceException("File " + aResourceName + " not found",
                    aResourceBaseClass.getName(), "");
        }
        try {
            return EventModelParser.parse(new StreamSource(iIn));
        } catch (TransformerException iExc) {
            throw new MissingResourceException("Error reading " + aResourceName + ": " + iExc.getMessage(),
                    aResourceBaseClass.getName(), "");
        } finally {
            IOUtils.closeQuietly(iIn);
        }
    }
}
