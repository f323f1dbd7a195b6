/*
 * Stand-in for the maker's persistent DOM library (PDOM), which is not to be had: a small working
 * replacement of the members FPC calls.
 */
package com.briviza.pdom.configuration;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * The settings of a PDOM: the revision definitions stored with the document, and the logger.
 */
public class Configuration {

    private final PersistentStorageConfiguration persistentStorage = new PersistentStorageConfiguration();

    private final RuntimeConfiguration runtime = new RuntimeConfiguration();

    /**
     * @return a new configuration with no revision definition
     * @throws ConfigurationException never for the defaults
     */
    public static Configuration getDefault() throws ConfigurationException {
        return new Configuration();
    }

    /**
     * @return the settings of the stored document
     */
    public PersistentStorageConfiguration getPersistentStorageConfiguration() {
        return persistentStorage;
    }

    /**
     * @return the run-time settings
     */
    public RuntimeConfiguration getRuntimeConfiguration() {
        return runtime;
    }

    /**
     * Settings of the stored document.
     */
    public static class PersistentStorageConfiguration {

        /** Revision definitions: key to {start element, end element}. */
        private final Map<String, String[]> revisions = new LinkedHashMap<String, String[]>();

        /**
         * Declares a revision: what lies between a start and an end element is flagged with the key.
         * @param aKey the revision key
         * @param aStartElement the name of the start element
         * @param aEndElement the name of the end element
         * @throws ConfigurationException if the key is already defined
         */
        public void addRevisionDefinition(String aKey, String aStartElement, String aEndElement)
                throws ConfigurationException {
            if (revisions.containsKey(aKey)) {
                throw new ConfigurationException("Revision key is defined twice: " + aKey);
            }
            revisions.put(aKey, new String[] {aStartElement, aEndElement});
        }

        /**
         * @return the revision definitions, key to {start element, end element}
         */
        public Map<String, String[]> getRevisionDefinitions() {
            return revisions;
        }
    }

    /**
     * Run-time settings.
     */
    public static class RuntimeConfiguration {

        private Log logger = LogFactory.getLog(RuntimeConfiguration.class);

        /**
         * @param aLogger the logger of the PDOM
         */
        public void setLogger(Log aLogger) {
            this.logger = aLogger;
        }

        /**
         * @return the logger of the PDOM
         */
        public Log getLogger() {
            return logger;
        }
    }
}
