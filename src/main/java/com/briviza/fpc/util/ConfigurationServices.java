/*
 * Creates instances of implementation classes whose names come from configuration, keyed by an
 * interface name. One lookup reads the class name from a JVM system property named after the
 * interface; another reads it from a properties file found through the system class loader. Both
 * load the class with the system class loader, call its no-argument constructor and return the
 * instance as Object, or null when no name is configured or loading fails, after a logged warning.
 * The services-based lookup only throws.
 */
package com.briviza.fpc.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.Properties;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Implements a simple plugin system to load global configuration for plugin implementations.
 */
public final class ConfigurationServices {

    protected static Log     log = LogFactory.getLog(ConfigurationServices.class);

    private ConfigurationServices() {
        // Static Class;
    }

    /**
     * return an implementation class of an interface using JVM param.
     *
     * @param aClassInterface
     *            The interface.
     * @return an implementation of the interface or null.
     */
    @SuppressWarnings("unchecked")
    public static Object getImplClassFromJVMParam(final String aClassInterface) {
        Object iImpl = null;
        // The system property whose name is the interface string holds the class name, e.g.
        // -Dsome.Interface=some.Impl.
        final String iImplName = System.getProperty(aClassInterface);
        if (iImplName != null) {
            try {
                // The implementation must be visible to the system class loader.
                final Class iClassImpl = ClassLoader.getSystemClassLoader().loadClass(iImplName);

                // Needs an accessible no-argument constructor; the instance is not checked against
                // the interface, so a caller's cast fails if the class does not implement it.
                iImpl = iClassImpl.newInstance();
            } catch (final ClassNotFoundException iClassExc) {
                log.warn("Cannot load " + aClassInterface + " implementation from JVMParam : " + iClassExc.getMessage(),
                        iClassExc);
                // Each failure is logged as a warning and yields null, the same result as an unset
                // property.
                iImpl = null;
            } catch (final InstantiationException iClassExc) {
                log.warn("Cannot instantiate " + aClassInterface + " implementation from JVMParam : "
                        + iClassExc.getMessage(), iClassExc);
                iImpl = null;
            } catch (final IllegalAccessException iClassExc) {
                log.warn("Cannot access " + aClassInterface + " implementation from JVMParam : "
                        + iClassExc.getMessage(), iClassExc);
                iImpl = null;
            }
        }
        return iImpl;
    }

    /**
     * Not implemented.
     *
     * @param aClassInterface
     *            The interface.
     * @return never returns.
     * @throws UnsupportedOperationException
     *             always
     */
    @SuppressWarnings("unchecked")
    public static Object getImplClassFromServices(final Class aClassInterface) {
        // Throws for every argument; callers must use one of the name-based lookups.
        throw new UnsupportedOperationException("Not implemented");
    }

    /**
     * return an implementation class of an interface using properties file.
     *
     * @param aPropertiesFile
     *            The properties file (search in the classpath)
     * @param aClassInterface
     *            The interface.
     * @return an implementation of the interface or null.
     */
    @SuppressWarnings("unchecked")
    public static Object getImplClassFromPropertiesFile(final String aPropertiesFile, final String aClassInterface) {
        Object iImpl = null;
        try {
            final Properties props = new Properties();

            // Searched as a system class loader resource; a file that is not found gives null
            // without any warning.
            final URL url = ClassLoader.getSystemResource(aPropertiesFile);
            if (url != null) {
                final InputStream iStream = url.openStream();
                // Closing in finally releases the stream even when load fails; that IOException
                // then reaches the catch below.
                try {
                    props.load(iStream);
                } finally {
                    iStream.close();
                }

                // Keys are interface names and values class names; an absent key leaves the result
                // null without logging.
                final Object iImplName = props.get(aClassInterface);
                if (iImplName != null) {

                    // toString turns the stored value into the class name to load.
                    final Class iImplClass = ClassLoader.getSystemClassLoader().loadClass(iImplName.toString());

                    iImpl = iImplClass.newInstance();
                }
            }
        } catch (final IOException iExc) {
            // Covers opening, reading and closing the file; every caught failure returns null.
            log.warn("Cannot read " + aPropertiesFile + " file : " + iExc.getMessage(), iExc);
            iImpl = null;
        } catch (final ClassNotFoundException iClassExc) {
            log.warn("Cannot find " + aClassInterface + " implementation from " + aPropertiesFile + " file : "
                    + iClassExc.getMessage(), iClassExc);
            iImpl = null;
        } catch (final InstantiationException iClassExc) {
            log.warn("Cannot instantiate " + aClassInterface + " implementation from " + aPropertiesFile + " file : "
                    + iClassExc.getMessage(), iClassExc);
            iImpl = null;
        } catch (final IllegalAccessException iClassExc) {
            log.warn("Cannot access " + aClassInterface + " implementation from " + aPropertiesFile + " file : "
                    + iClassExc.getMessage(), iClassExc);
            iImpl = null;
        }
        return iImpl;
    }
}
