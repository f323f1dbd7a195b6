/*
 * Holds the settings for a rendering run built around an Apache FOP FopFactory. These cover a
 * retrieve-marker implementation, revision types, ignored namespaces, automatic graphic rotation,
 * page size and orientation, an ID recorder size and a temporary directory. The file, stream and
 * Avalon Configuration constructors all end in initialize. It creates a fresh FopFactory, gives it
 * the parsed configuration, then reads each section back from the factory's user config. Page
 * size, URI resolver and ignored namespaces are stored in the factory itself, while the rest live
 * in fields here. Parse and configuration errors are rethrown as FPCException.
 */
package com.briviza.fpc;

import com.briviza.fpc.exception.FPCException;
import com.briviza.fpc.fo.marker.CsvRetrieveMarker;
import com.briviza.fpc.fo.marker.FPCRetrieveMarkerInterface;
import com.briviza.fpc.xsltransform.XmlRevType;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Set;

import javax.xml.transform.URIResolver;

import org.apache.avalon.framework.configuration.Configuration;
import org.apache.avalon.framework.configuration.ConfigurationException;
import org.apache.avalon.framework.configuration.DefaultConfigurationBuilder;
import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.fop.apps.FopFactory;
import org.apache.fop.fo.expr.PropertyException;
import org.apache.fop.fo.expr.PropertyParser;
import org.apache.fop.fo.properties.Property;
import org.xml.sax.SAXException;

public class FPCConfiguration {

	/**
	 * Element and attribute names looked up in the XML configuration by the load methods below.
	 */
	public static final String XCONF_RETRIEVE_MARKER_ELT = "retrieve-marker";

	public static final String XCONF_IMPL_ATTR = "impl";

	public static final String XCONF_REVISIONS_ELT = "revisions";

	public static final String XCONF_REV_TYPE_ELT = "rev-type";

	public static final String XCONF_REV_START_ATTR = "rev-start";

	public static final String XCONF_REV_END_ATTR = "rev-end";

	public static final String XCONF_REV_KEY_ATTR = "rev-key";

	public static final String XCONF_REVISIONS_DISABLED_ATTR = "disabled";

	public static final String XCONF_CHANGE_BAR_ATTRIBUTE_ELT = "change-bar-attribute";

	public static final String XCONF_NAME_ATTR = "name";

	public static final String XCONF_VALUE_ATTR = "value";

	public static final String XCONF_URI_RESOLVER_ELT = "uri-resolver";

	public static final String XCONF_IGNORED_NAMESPACE_ELT = "ignored-namespace";

	public static final String XCONF_IGNORED_CONTENT_ATTR = "ignored-content";

	public static final String XCONF_AUTO_ROTATION_ELT = "automatic-graphic-rotation";

	public static final String XCONF_DEFAULT_PAGE_SETTINGS_ELT = "default-page-settings";

	public static final String XCONF_PAGE_HEIGHT_ATTR = "height";

	public static final String XCONF_PAGE_WIDTH_ATTR = "width";

	public static final String XCONF_PAGE_ORIENTATION_ATTR = "orientation";

	/**
	 * Orientation values accepted by setPageOrientation; they are compared case-sensitively, so
	 * "Portrait" is rejected.
	 */
	public static final String PORTRAIT_ORIENTATION = "portrait";

	public static final String LANDSCAPE_ORIENTATION = "landscape";

	/**
	 * Element name, not an attribute: its text content holds the size.
	 */
	public static final String IDRECORDER_SIZE = "idrecorder-size";

	private static Log log = LogFactory.getLog(FPCConfiguration.class);

	private FPCRetrieveMarkerInterface retrieveMarkerImpl;

	/**
	 * Defaults to true; only the automatic-graphic-rotation element or the setter changes it.
	 */
	private boolean autoGraphRotation = true;

	/**
	 * Created on the first setIgnoredNamespace call; maps a namespace URI to whether its content
	 * is ignored too.
	 */
	private HashMap<String, Boolean> ignoredNamespaceContents = null;

	/**
	 * Stays null unless loadRev finds at least one rev-type element or the setter is called.
	 */
	private XmlRevType[] revTypes = null;
	
	// additional temporary directory
	private File tmpDir = null;

	private FopFactory fopFactory = null;

	/**
	 * Left at 0 unless the configuration supplies a positive value or the setter is called.
	 */
	private int idRecorderSize = 0;

	private boolean revisionsDisabled = false;

	/**
	 * Creates a factory with no user config, so every field keeps its default.
	 */
	public FPCConfiguration() {

		this.fopFactory = FopFactory.newInstance();
	}

	/**
	 * A null file skips parsing, and initialize then only creates the factory.
	 */
	public FPCConfiguration(File aXConfFile) throws FPCException {

		try {

			Configuration iXConf = null;

			if (aXConfFile != null) {

				DefaultConfigurationBuilder iConfBuilder = new DefaultConfigurationBuilder();

				// The stream is closed as soon as the configuration has been built.
				try (FileInputStream iXConfStream = new FileInputStream(aXConfFile)) {
					iXConf = iConfBuilder.build(iXConfStream);
				}
			}

			this.initialize(iXConf);

		} catch (ConfigurationException iExc) {
			throw new FPCException(
					iExc);
		} catch (FileNotFoundException iExc) {
			throw new FPCException(
					iExc);
		} catch (SAXException iExc) {
			throw new FPCException(
					iExc);
		} catch (IOException iExc) {
			throw new FPCException(
					iExc);
		}
	}

	/**
	 * The caller's stream is read but not closed here.
	 */
	public FPCConfiguration(InputStream aXConfStream) throws FPCException {

		try {

			Configuration iXConf = null;

			if (aXConfStream != null) {

				DefaultConfigurationBuilder iConfBuilder = new DefaultConfigurationBuilder();

				iXConf = iConfBuilder.build(aXConfStream);
			}

			this.initialize(iXConf);

		} catch (ConfigurationException iExc) {
			throw new FPCException(
					iExc);
		} catch (FileNotFoundException iExc) {
			throw new FPCException(
					iExc);
		} catch (SAXException iExc) {
			throw new FPCException(
					iExc);
		} catch (IOException iExc) {
			throw new FPCException(
					iExc);
		}
	}

	public FPCConfiguration(Configuration aXConfFile) throws FPCException {

		this.initialize(aXConfFile);
	}

	/**
	 * Every call replaces fopFactory, so settings applied to an earlier factory are lost.
	 */
	private void initialize(Configuration aXConf) throws FPCException {

		this.fopFactory = FopFactory.newInstance();

		if (aXConf != null) {

			try {
				this.fopFactory.setUserConfig(aXConf);

				// Loaders read from the factory's user config after setUserConfig. Page settings
				// come after that call because setPageOrientation parses the width and height the
				// factory now holds.
				this.loadRetrieveMarkerImpl(fopFactory.getUserConfig());
				this.loadRev(fopFactory.getUserConfig());
				this.loadUriResolver(fopFactory.getUserConfig());
				this.loadIgnoredNS(fopFactory.getUserConfig());
				this.loadAutoRotation(fopFactory.getUserConfig());
				this.loadPageSettings(fopFactory.getUserConfig());
				this.loadIDRecorderSize(fopFactory.getUserConfig());
			} catch (SAXException iExc) {
				throw new FPCException(
						iExc);
			} catch (ConfigurationException iExc) {
				throw new FPCException(
						iExc);
			}
		}
	}

	FopFactory getFopFactory() {

		return fopFactory;
	}

	/** Sets an retrieve marker implementation.
     * @param aImpl the implementation
     */
    public void setRetrieveMarkerImpl(FPCRetrieveMarkerInterface aImpl) {
        this.retrieveMarkerImpl = aImpl;
    }
    
    /** Returns an retrieve marker implementation, loading the default one if no
     * has been set.
     * @see #getDefaultRetrieveMarkerImpl()
     * @return the implementation
     */
    public synchronized FPCRetrieveMarkerInterface getRetrieveMarkerImpl() {
    	
        // Created on first call when neither the configuration nor the setter supplied one; later
        // calls return that same instance.
        if (this.retrieveMarkerImpl == null) {
            this.retrieveMarkerImpl = getDefaultRetrieveMarkerImpl();
        }
        return this.retrieveMarkerImpl;
    }

    /** Returns the default retrieve marker implementation, 
     *  i.e. the {@link CsvRetrieveMarker}.
     * @return the implementation
     */
    public static FPCRetrieveMarkerInterface getDefaultRetrieveMarkerImpl() {
        return new CsvRetrieveMarker();
    }

	private void loadRetrieveMarkerImpl(Configuration aCfg)
			throws ConfigurationException {

		// The impl attribute is read without a default, so Avalon throws ConfigurationException
		// when it is missing. A class that fails to load or has the wrong type only logs a warning
		// and leaves the current implementation unchanged.
		if (aCfg.getChild(XCONF_RETRIEVE_MARKER_ELT, false) != null) {
			String iImplName = aCfg.getChild(XCONF_RETRIEVE_MARKER_ELT)
					.getAttribute(XCONF_IMPL_ATTR);
			Object iImpl = this.createInstance(iImplName);

			if (iImpl != null) {
				if (!(iImpl instanceof FPCRetrieveMarkerInterface)) {
					log.warn(iImplName + " is not instanceof "
							+ FPCRetrieveMarkerInterface.class.getName());
					iImpl = null;
				}
			}

			if (iImpl != null) {
				retrieveMarkerImpl = ((FPCRetrieveMarkerInterface) iImpl);
			}

		}
	}

	/**
	 * Loads the class by name through the system class loader and calls its no-argument
	 * constructor. Returns null for a null name or when loading, instantiating or access fails;
	 * each failure is logged as a warning.
	 */
	private Object createInstance(String aClassName) {

		Object iImpl = null;

		try {
			if (aClassName != null) {
				Class iImplClass = ClassLoader.getSystemClassLoader()
						.loadClass(aClassName);
				iImpl = iImplClass.newInstance();
			}
		} catch (ClassNotFoundException iClassExc) {
			log.warn("ClassNotFoundException : " + iClassExc.getMessage(),
					iClassExc);
			iImpl = null;
		} catch (InstantiationException iClassExc) {
			log.warn("InstantiationException : " + iClassExc.getMessage(),
					iClassExc);
			iImpl = null;
		} catch (IllegalAccessException iClassExc) {
			log.warn("IllegalAccessException : " + iClassExc.getMessage(),
					iClassExc);
			iImpl = null;
		}

		return iImpl;
	}

	public void setURIResolver(URIResolver aUriResolver) {

		fopFactory.setURIResolver(aUriResolver);
	}

	public URIResolver getURIResolver() {

		return fopFactory.getURIResolver();
	}

	private void loadUriResolver(Configuration aCfg)
			throws ConfigurationException {

		// The element's text content, not an attribute, names the resolver class.
		if (aCfg.getChild(XCONF_URI_RESOLVER_ELT, false) != null) {
			String iName = aCfg.getChild(XCONF_URI_RESOLVER_ELT).getValue();
			Object iUriResolver = this.createInstance(iName);

			if (iUriResolver instanceof URIResolver) {
				setURIResolver((URIResolver) iUriResolver);
			} else if (iUriResolver != null) {
				// A null result from createInstance was already logged there, so only a wrong type
				// is reported here.
				log.warn(iName + " is not instanceof "
						+ URIResolver.class.getName());
			}
		}
	}

	public boolean isNamespaceIgnored(String aNamespaceURI) {

		return fopFactory.isNamespaceIgnored(aNamespaceURI);
	}

	public Set<String> getIgnoredNamespaces() {

		return fopFactory.getIgnoredNamespace();
	}

	public void setIgnoredNamespace(String aNamespaceURI,
			boolean aWithContent) {

		// Registers the namespace with the factory and records its content flag; calling again for
		// the same URI overwrites the flag.
		fopFactory.ignoreNamespace(aNamespaceURI);
		if (ignoredNamespaceContents == null) {
			ignoredNamespaceContents = new HashMap<String, Boolean>();
		}
		ignoredNamespaceContents.put(aNamespaceURI, aWithContent);
	}

	public boolean isNamespaceContentIgnored(String aNamespaceURI) {
		// Returns the flag stored by setIgnoredNamespace when the factory reports the namespace as
		// ignored, otherwise false.
		if (fopFactory.isNamespaceIgnored(aNamespaceURI)) {
			return ignoredNamespaceContents.get(aNamespaceURI);
		}
		return false;
	}

	private void loadIgnoredNS(Configuration aCfg) throws ConfigurationException {

		// Each element's text is a namespace URI. For example, ignored-content="true" with text
		// urn:x registers urn:x with flag true, and when the attribute is absent the flag is
		// false.
		Configuration[] iCfgs = aCfg.getChildren(XCONF_IGNORED_NAMESPACE_ELT);

		for (int i = 0; i < iCfgs.length; i++) {
			if (iCfgs[i].getAttribute(XCONF_IGNORED_CONTENT_ATTR, null) != null) {
				boolean iWithContent = iCfgs[i].getAttributeAsBoolean(XCONF_IGNORED_CONTENT_ATTR);
				setIgnoredNamespace(iCfgs[i].getValue(),
						iWithContent);
			} else {
				setIgnoredNamespace(iCfgs[i].getValue(), false);
			}

		}
	}

	public XmlRevType[] getRevisionTypes() {

		// Returns the stored array itself, so changes by the caller affect this configuration.
		return revTypes;
	}

	public void setRevisionTypes(XmlRevType[] aRevTypes) {

		revTypes = aRevTypes;
	}

	private void loadRev(Configuration aCfg) throws ConfigurationException {

		if (aCfg.getChild(XCONF_REVISIONS_ELT, false) != null) {
			Configuration[] iRevTypeCfgs = aCfg.getChild(
					XCONF_REVISIONS_ELT).getChildren(XCONF_REV_TYPE_ELT);
			// Only a case-insensitive "true" disables revisions; an absent attribute or any other
			// value enables them. Without a revisions element the flag keeps its current value.
			String revisionsDisabled = aCfg.getChild(XCONF_REVISIONS_ELT).getAttribute(XCONF_REVISIONS_DISABLED_ATTR, "false");
			
			if ("true".equalsIgnoreCase(revisionsDisabled)) {
				this.setRevisionsDisabled(true);
			} else {
				this.setRevisionsDisabled(false);
			}
			
			int iNbRevType = iRevTypeCfgs.length;
			// Zero rev-type children leave revTypes as it was.
			if (iNbRevType > 0) {
				revTypes = new XmlRevType[iNbRevType];
				for (int i = 0; i < iNbRevType; i++) {
					// The rev-start, rev-end and rev-key attributes have no defaults, so Avalon
					// throws if any one is missing.
					revTypes[i] = new XmlRevType(
							iRevTypeCfgs[i]
									.getAttribute(XCONF_REV_START_ATTR),
							iRevTypeCfgs[i].getAttribute(XCONF_REV_END_ATTR),
							iRevTypeCfgs[i].getAttribute(XCONF_REV_KEY_ATTR));
					
					Configuration[] iCBAttrsCfgs = iRevTypeCfgs[i]
							.getChildren(XCONF_CHANGE_BAR_ATTRIBUTE_ELT);
					
					// Change-bar attributes are added in document order, each needing both name
					// and value.
					for (int j = 0; j < iCBAttrsCfgs.length; j++) {
						
						revTypes[i].addChangeBarAttribute(
								iCBAttrsCfgs[j].getAttribute(XCONF_NAME_ATTR),
								iCBAttrsCfgs[j].getAttribute(XCONF_VALUE_ATTR));
					}
				}
			}
		}
	}
	
	private void loadIDRecorderSize(Configuration aCfg) throws ConfigurationException {

		if (aCfg.getChild(IDRECORDER_SIZE, false) != null) {
			int iTmpSize = Integer.valueOf(aCfg.getChild(IDRECORDER_SIZE).getValue());
			// Zero or negative values are ignored. For example, "-5" leaves the size at 0, while
			// "200" sets it to 200.
			if (iTmpSize > 0) {
				this.idRecorderSize = iTmpSize;
			}
		}
	}
	
	public int getIDRecorderSize() {
		
		return this.idRecorderSize;
	}
	
	/**
	 * Unlike the loader, this accepts any value, including zero or a negative number.
	 */
	public void setIDRecorderSize(int aNewSize) {
		this.idRecorderSize = aNewSize;
	}
	
	public boolean isAutomaticGraphicRotation() {

		return autoGraphRotation;
	}

	public void setAutomaticGraphicRotation(boolean aAutoRotation) {

		autoGraphRotation = aAutoRotation;
	}

	private void loadAutoRotation(Configuration aCfg)
			throws ConfigurationException {

		if (aCfg.getChild(XCONF_AUTO_ROTATION_ELT,
				false) != null) {
			// Lowercased first, so "YES" or "False" are accepted; any other text throws, and
			// initialize wraps that in FPCException.
			String iVal = aCfg.getChild(
					XCONF_AUTO_ROTATION_ELT).getValue().toLowerCase();
			if (iVal.equals("true") || iVal.equals("yes")) {
				autoGraphRotation = true;
            } else if (iVal.equals("false")
                    || iVal.equals("no")) {
                autoGraphRotation = false;
            } else {
                throw new ConfigurationException("Unknown '"
                        + FPCConfiguration.XCONF_AUTO_ROTATION_ELT
                        + "' element value: '" + iVal
                        + "'. Only [true/false/yes/no] are allowed", aCfg);
            }
		}
	}

	/**
	 * Width and height are held by the factory as length strings, not in fields here.
	 */
	public String getPageHeight() {
		return this.fopFactory.getPageHeight();
	}

	public void setPageHeight(String aPageHeight) {
		this.fopFactory.setPageHeight(aPageHeight);
	}

	public String getPageWidth() {
		return this.fopFactory.getPageWidth();
	}

	public void setPageWidth(String aPageWidth) {
		this.fopFactory.setPageWidth(aPageWidth);
	}

	/**
	 * Parses the factory's current width and height and swaps them when they contradict the
	 * requested orientation. For example, width 297mm and height 210mm with "portrait" become
	 * width 210mm and height 297mm. Equal sizes are never swapped. Unparsable sizes raise
	 * IllegalStateException before the orientation is checked.
	 */
	public void setPageOrientation(String aOrientation)
			throws ConfigurationException {
		try {

			Property iWidthProp = PropertyParser
					.parse(this.getPageWidth(), null);
			Property iHeightProp = PropertyParser.parse(this.getPageHeight(),
					null);

			if (aOrientation.equals(PORTRAIT_ORIENTATION)) {
				if (iWidthProp.getLength().getValue() > iHeightProp.getLength()
						.getValue()) { // The width is bigger than the height
					// we must swap the width and
					// the height
					String iPageWidth = this.getPageWidth();
					this.setPageWidth(this.getPageHeight());
					this.setPageHeight(iPageWidth);
				}

			} else if (aOrientation.equals(LANDSCAPE_ORIENTATION)) {

				if (iHeightProp.getLength().getValue() > iWidthProp.getLength()
						.getValue()) { // The height is bigger than the width
					// we must swap the width and
					// the height
					String iPageHeight = this.getPageHeight();
					this.setPageHeight(this.getPageWidth());
					this.setPageWidth(iPageHeight);
				}
			} else {
				throw new ConfigurationException(
						"Unknown page orientation: " + aOrientation);
			}
		} catch (PropertyException iExc) {
			throw new IllegalStateException(iExc);
		}

	}

	private void loadPageSettings(Configuration aCfg)
			throws ConfigurationException {

		// First, set the defaul orientation
		if (aCfg.getChild(XCONF_DEFAULT_PAGE_SETTINGS_ELT, false) != null) {
			// Only the orientation attribute is applied here, against whatever width and height
			// the factory already holds.
			String iOrientation = aCfg.getChild(
					XCONF_DEFAULT_PAGE_SETTINGS_ELT)
					.getAttribute(XCONF_PAGE_ORIENTATION_ATTR);

			if (iOrientation != null) {
				this.setPageOrientation(iOrientation);
			}
		}

	}

	/**
	 * Sets an additional temporary directory directory, creating it if needed.
	 * @param aDir the directory
	 */
	public void setTmpDir(File aDir) {
		// A null value clears the directory; otherwise the directory is created along with any
		// missing parents.
		this.tmpDir = aDir;
		if (tmpDir != null) {
			tmpDir.mkdirs();
		}
	}
	
	/** 
	 * Returns the additional temporary directory directory.
	 * @return the directory
	 */
	public File getTmpDir() {
		return this.tmpDir;
	}
	
	/**
	 * @return the revisionsDisabled
	 */
	public boolean isRevisionsDisabled() {
		// Set by loadRev whenever a revisions element exists, or by the setter.
		return this.revisionsDisabled;
	}

	/**
	 * @param aRevisionsDisabled the revisionsDisabled to set
	 */
	public void setRevisionsDisabled(boolean aRevisionsDisabled) {
		this.revisionsDisabled = aRevisionsDisabled;
	}
	
	
}
